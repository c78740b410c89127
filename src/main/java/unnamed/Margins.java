/*
 * Four integer edge sizes with helpers that sum opposite sides; here they serve as paddings,
 * border thicknesses, border colors and image slice sizes.
 */
package unnamed;

public class Margins 
{ public static final Margins ZERO= new Margins();

  public int left, right, top, bottom;


  public Margins(){}
  public Margins( int all){ left= right= top= bottom= all; }
  public Margins( int left, int right, int top, int bottom)
   { this.left= left;
     this.right= right;
     this.top= top;
     this.bottom= bottom;
}

  public final int horizontal(){  return left+right;  }

  public final int vertical(){  return top+bottom;  }
}
