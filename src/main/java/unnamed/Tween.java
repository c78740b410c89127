/*
 * Moves an integer from a start value toward a target over a fixed duration measured with
 * GameCanvas.elapsedTime. setTarget records the start time; advance, called with the current time,
 * updates current and reports whether anything changed.
 */
package unnamed;

public final class Tween
{
  public int startTime, startValue, current, target, duration;
  
  public Tween( int duration)
  {
    this.duration = duration;
  }
  
  public final void setStart( int value)
  {  current= target= value;
  }
  
  public final void restart( int target)
  {  setTarget( current, target);
  }
  
  public final void setTarget( int value, int target)
  {
    current= startValue= value;
    this.target= target;
    startTime= GameCanvas.elapsedTime();
  }
  

  // Mode 0 moves linearly, modes 1 and 2 follow a sine curve
  public final boolean advance( int mode, int time)
  { int target= this.target;

    if (current == target)
      return false;

    int startValue= this.startValue, duration= this.duration;
    int elapsed;
    // Once the duration has passed, the value snaps to the target, so the final step lands exactly
    // on it.
    if ((elapsed= time - startTime) >= duration)
    { current= target; return true; }

    int diff= target - startValue;
    int value= 0;

    switch (mode)
    { case 0:
        value= startValue + diff*elapsed/duration;
        break;
      case 1:
      case 2:
        value= startValue + diff*MathUtil.sin(90*elapsed/duration)/MathUtil.quarterTurnValue;
        break;
    }

    // Clamps the value so it never passes the target, whichever way it moves.
    if (diff < 0 ? value < target : value > target)
      value= target;
    current= value;
    return true;
  }
}
