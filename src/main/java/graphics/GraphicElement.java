package graphics;

import LinearAlgebra.Plane;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import utilities.PolyLine;
import utilities.XYZ;

/**
 * <p>
 * A graphic element consists of a pair of (i) a list of 3D points in spatial
 * coordinates and (ii) a type with the graphics primitive type.  The map
 * instance can turn this into a 2D image point list.
 * </p>
 */
public class GraphicElement {

  /**
   * nType is the type from above listed target as enumerated types.
   */
  int nType = NO_TYPE;

  /**
   * <p>
   * text, if the particular implementation string is in use.
   * </p>
   */
  String text = null;

  /**
   * <p>
   * default stroke is used for drawing lines, etc.
   * </p>
   */
  Stroke stroke = new BasicStroke(1);

  /**
   * <p>
   * set of poins as data input - by default these are interpreted 3D points
   * unless the renderer knows otherwise.
   * </p>
   */
  ArrayList<XYZ> visuals = new ArrayList<XYZ>();

  /**
   * <p>
   * default color
   * </p>
   */
  private Color drawingColor = Color.black;

  /**
   * <p>
   * indicates whether fill is required and with what color
   * </p>
   */
  private Color fillingColor = null;

  /**
   * layout data used to fit the string into its box
   */
  StringLayoutData stringLayoutData = null;

  /**
   * polyline is set of 2D points as result of mapping.
   */
  private PolyLine polyLine = new PolyLine(1);

  /**
   * RENDERER TYPES
   */
  public static final int NO_TYPE = 0;
  public static final int DOT_MARKER = 1;
  public static final int SQUARE_MARKER = 2;
  public static final int CIRCLE_MARKER = 3;
  public static final int SPLAT_MARKER = 4;
  public static final int POLYLINE = 5;
  public static final int LABEL = 6;

  public static final int CIRCLE = 8;
  public static final int ARC = 9;

  public GraphicElement(int t) {
    setType(t);
  }
  
  public GraphicElement(String l, Rectangle r) {
    setType(LABEL);
    text = l;
    add(r);
  }

  /**
   * The corner order matters for mapLabel: the second point ends the width edge and the third ends
   * the height edge. The fifth point closes the outline.
   */
  public GraphicElement(final String l, double x, double y, double w, double h) {
    setType(LABEL);
    text = l;
    add(new double[] { x, y, 0 });
    add(new double[] { x + w, y, 0 });
    add(new double[] { x + w, y + h, 0 });
    add(new double[] { x, y + h, 0 });
    add(new double[] { x, y, 0 });
  }

  public GraphicElement(final String l, Point at, Dimension d) {
    setType(LABEL);
    text = l;
    add(new double[] { at.x, at.y, 0 });
    add(new double[] { at.x + d.width, at.y, 0 });
    add(new double[] { at.x + d.width, at.y + d.height, 0 });
    add(new double[] { at.x, at.y + d.height, 0 });
    add(new double[] { at.x, at.y, 0 });
  }

  public GraphicElement(final String l, final XYZ at) {
    setType(LABEL);
    text = l;
    add(at);
  }

  public GraphicElement(final String l, final double... args) {
    setType(LABEL);
    text = l;
    add(args);
  }

  public void add(final double... args) {
    // Values are taken in groups of three. One or two trailing values are ignored, e.g. 7 values
    // give two points.
    for (int i = 0; i < args.length / 3; i++) {
      visuals.add(new XYZ(args[(i * 3) + 0], args[(i * 3) + 1], args[(i * 3) + 2]));
    }
  }

  public void add(Rectangle r) {
    add( new XYZ(r.x,r.y,0) );
    add( new XYZ(r.x+r.width,r.y,0) );
    add( new XYZ(r.x+r.width,r.y+r.height,0) );
    add( new XYZ(r.x,r.y+r.height,0) );
    add( new XYZ(r.x,r.y,0) );
  }
  
  public void add(final XYZ... xyzs) {

    for (XYZ xyz : xyzs) {
      visuals.add(xyz);
    }
  }

  public void add(final Point... ps) {

    for (Point p : ps) {
      visuals.add(new XYZ(p));
    }
  }

  public GraphicElement(int t, final double... args) {

    setType(t);
    add(args);
  }
  
  public GraphicElement(int t, XYZ... args) {
    
    setType(t);
    add(args);
  }

  public GraphicElement(int t, Point... args) {
    
    setType(t);
    add(args);
  }


  
  
  /**
   * <p>
   * Sets new draw color for this element.
   * </p>
   * 
   * @param c
   */
  public void setColor(Color c) {

    drawingColor = c;
  }

  /**
   * <p>
   * Sets new draw color by degrading the basic color by the paramater.
   * </p>
   * 
   * @param basic
   *          is the basic color to be degraded.
   * @param bg
   *          is the backgound to make the degradation against.
   * @param fractionOfF
   *          1.0 means no change, 0.0 means to insert bg color.
   */
  public void setColor(final Color basic, final Color bg, final double fractionOfF) {

     setColor( new Color(wash(basic.getRed(), bg.getRed(), fractionOfF),
        wash(basic.getGreen(), bg.getGreen(), fractionOfF), wash(
            basic.getBlue(), bg.getBlue(), fractionOfF)) );

  }

  /**
   * <p>
   * Used as accessor for the draw color.
   * </p>
   * 
   * @return Color of this item.
   */
  public Color getColor() {

    return drawingColor;
  }
  
  /**
   * Set the fill color for a given graphic element. If null then no fill.
   */
  public void setFillColor( Color c ) {
    fillingColor = c;
  }

  public Color getFillColor( ) {
    return fillingColor;
  }
  
  /**
   * <p>
   * Used as accessor for the stroke.
   * </p>
   * 
   * @return stroke directly to allow it to be used or modified as standard
   *         class Stroke reference.
   * 
   */
  public Stroke getStroke() {

    return stroke;
  }

  /**
   * <p>
   * Used to supply new stroke.
   * </p>
   */
  public void setStroke(final Stroke s) {

    stroke = s;
  }
  
  /**
   * Sets a width only basic stroke.
   */
  public void setStroke(final int w) {
    stroke = new BasicStroke(w);
  }
  
  /**
   * Sets a dashed basic stroke with the given width and on/off lengths.
   */
  public void setStroke(final int w, int on, int off) {
    // The miter limit of 0 is accepted only because the join is bevel. BasicStroke rejects
    // negative dash lengths or both lengths being zero.
    stroke = new BasicStroke( w, BasicStroke.CAP_BUTT, 
                                 BasicStroke.JOIN_BEVEL,
                                 0,
                                 new float [] { on, off } ,
                                 0);
  }
  
  

  /**
   * <p>
   * Visuals is the raw 3D points at which the graphics primitive should be
   * placed.
   * </p>
   * 
   */
  public ArrayList<XYZ> getVisuals() {

    return visuals;
  }

  /**
   * <p>
   * Return the number of points in visuals.
   * </p>
   * 
   */
  public int size() {

    return visuals.size();
  }

  /**
   * Polyline accessor.
   * 
   */
  public PolyLine getPolyLine() {

    return polyLine;
  }

  /**
   * Polyline set accessor.
   * 
   */
  public void setPolyLine(final PolyLine p) {

    polyLine = p;
  }
  
  public void clearPolyLine() {
    
    polyLine.clear();
  }

  /**
   * Check target type match.
   * 
   */
  public boolean isType(final int t) {

    if (t == nType) {
      return true;
    }
    return false;
  }

  /**
   * @return the renderer type
   */
  public int getType(){
    return nType;
  }

  /*
   * RENDERER Variables
   * 
   */
  final static double cos30 = Math.cos(Math.PI/6);
  final static double sin30 = Math.sin(Math.PI/6);

  class Render {

    /**
     * By default nothing is drawn per point. Marker types override this method, while
     * polyline-style types override at(g2) instead.
     */
    public void at(Graphics2D g2, Point p) {

    }

    public void at(Graphics2D g2) {

      for (int i = 0; i < polyLine.length; i++) {

        at(g2, polyLine.getPoint(i));

      }
    }
    
    public void doMap(Map3Dto2D map) {
      
      // The old polyline is cleared before it is replaced, so a reference taken from getPolyLine
      // also empties.
      polyLine.clear();
      polyLine = map.mapLine(getVisuals());
    }
  };

  /**
   * renderer polymorphism.
   * 
   */
  Render renderer = new Render();

  /**
   * <p>
   * Renders the 2D element against the argumented Graphic2D instance.
   * </p>
   * 
   */
  public void render(Graphics2D g2) {

    g2.setColor(drawingColor);
    g2.setStroke(stroke);
    renderer.at(g2);
  }

  /**
   * <p>
   * Maps the 3D visuals into the 2D polyline using the given map.
   * </p>
   * 
   */
  public void doMap(Map3Dto2D map) {

    renderer.doMap(map);
  }
  
  /**
   * <p>
   * fills and then draws the immediate polyline in the color supplied.
   * </p>
   * 
   */
  public void drawOrFill( Graphics2D g2 ) {
    
    // The outline is drawn after the fill, in the color current on entry (drawingColor when called
    // from render), so it stays on top of the fill.
    Color oldColor = g2.getColor();
    
    if( fillingColor != null ) {
      g2.setColor( fillingColor );
      polyLine.fill( g2 );
    }
    g2.setColor( oldColor );
    polyLine.draw( g2 );
    
  }

  public long counter = 0;

  /**
   * <p>
   * Dynamic type morphism forms based upon the type as an integer. In order to
   * change the type of the object after creation a new morphism should be
   * setup.
   * </p>
   * 
   * @param t
   *          from which to configure.
   * 
   */
  public void setType(int t) {

    // An unknown type prints a message but keeps nType and the previous renderer. With the
    // constructor default, that renderer draws nothing.
    nType = t;
    switch (nType) {

    case DOT_MARKER:
      renderer = new Render() {
        public void at(Graphics2D g2, Point p) {

          int r = g2.getFont().getSize() / 6;

          r = 2;

          g2.fillOval(p.x - r, p.y - r, r + r, r + r);
        }
      };
      break;

    case SQUARE_MARKER:
      renderer = new Render() {
        public void at(Graphics2D g2, Point p) {
          // A 12-point font gives r = 3, i.e. a 6 by 6 box centred on the point.
          int r = g2.getFont().getSize() / 4;
          g2.drawRect(p.x - r, p.y - r, r + r, r + r);
        }
      };
      break;

    case CIRCLE_MARKER:
      renderer = new Render() {
        public void at(Graphics2D g2, Point p) {
          int r = g2.getFont().getSize() / 4;
          g2.drawOval(p.x - r, p.y - r, r + r, r + r);
        }
      };
      break;

    case SPLAT_MARKER:
      renderer = new Render() {
        public void at(Graphics2D g2, Point p) {

          // Three lines 60° apart. A 12-point font gives r = 6, c = 5, s = 3.
          int r = g2.getFont().getSize() / 2;

          int c = (int) (cos30 * r);
          int s = (int) (sin30 * r);
          g2.drawLine(p.x, p.y - r, p.x, p.y + r);
          g2.drawLine(p.x - c, p.y + s, p.x + c, p.y - s);
          g2.drawLine(p.x - c, p.y - s, p.x + c, p.y + s);
        }
      };
      break;

    case POLYLINE:
      renderer = new Render() {
        public void at(Graphics2D g2) {
          drawOrFill( g2 );
        }
      };
      break;

    case LABEL:
      renderer = new Render() {
        public void at(Graphics2D g2) {
          Font theFont = g2.getFont();

          double offset = theFont.getSize(); 

          Point p = polyLine.getPoint(0);

          if( stringLayoutData != null ) {
            drawStringInBox( g2 );  
          } else {     
            g2.drawString(text, p.x, p.y + (int) offset);
          }
        }

        public void doMap(Map3Dto2D map) {
          mapLabel(map);
        }
      };
      break;

    case CIRCLE:
      renderer = new Render() {
        public void at(Graphics2D g2) {

          drawOrFill( g2 );
        }
        public void doMap(Map3Dto2D map) {

          // Only 2 or 3 points are handled. Any other count leaves the previous polyline in place.
          if (visuals.size() == 2)
            mapCircleUsing2Points(map, visuals.get(0), visuals.get(1));
          if (visuals.size() == 3)
            mapCircleUsing3Points(map, visuals.get(0), visuals.get(1),
                visuals.get(2));
        }
      };
      break;
  
      case ARC:
        renderer = new Render() {
          public void at(Graphics2D g2) {
  
            polyLine.draw( g2 );
          }
          public void doMap(Map3Dto2D map) {

            // An arc needs at least three points, or ArrayList.get throws.
            mapArc(map, visuals.get(0), visuals.get(1), visuals.get(2));
          }
        };
        break;
      default:
        System.out.println( "Graphics.Element bad element type" );
    }
  }
  
  class StringLayoutData {
    double shearX;
    double shearY;
    double scaleX;
    double scaleY;
    double translateX;
    double translateY;
    double[] offsets; 
    String[] chars;
  };

  /**
   * <p>
   * This function handles mapping for the label case. If defined by more than
   * 2 points then the mapped sides are used to derive the layout which
   * stretches the text to the quadrilateral spanning the stated points.
   * </p>
   * 
   */
  private void mapLabel(Map3Dto2D map) {

    polyLine.clear();
    ArrayList<XYZ> sides = new ArrayList<XYZ>();

    XYZ last = new XYZ(0, 0, 0);
    for (XYZ p : visuals) {

      // mapped point
      XYZ nxt = map.mapPoint(p);
      polyLine.add(nxt.x, nxt.y);

      // mapped "side" vector
      sides.add(nxt.sub(last));

      last = nxt;
    }

    if (visuals.size() > 2) {

      stringLayoutData = new StringLayoutData();
      
      // shearX is the horizontal run per unit height of the second edge, and shearY is the
      // vertical rise per unit width of the first edge. A zero denominator gives an infinite or
      // NaN value, and applyShear then skips the shear.
      stringLayoutData.shearX = sides.get(2).x / sides.get(2).y;
      stringLayoutData.shearY = sides.get(1).y / sides.get(1).x;

      // Example: mapped points (10,50), (110,50), (110,30) give sides (10,50), (100,0), (0,-20).
      // That yields translate (10,50), scaleX 100, scaleY 20 and zero shears.
      stringLayoutData.scaleX = sides.get(1).x;
      stringLayoutData.scaleY = -sides.get(2).y;
      
      stringLayoutData.translateX = sides.get(0).x;
      stringLayoutData.translateY = sides.get(0).y;
    }

  }
  
  private void applyTranslate(Graphics2D g2, double dx, double dy ) {
     
    // A non-finite component drops the whole translate. Its partner is not applied alone.
    if( Double.isNaN(dx) ) return;
    if( Double.isInfinite(dx) ) return;
    
    if( Double.isNaN(dy) ) return;
    if( Double.isInfinite(dy) ) return;
    
    g2.translate( dx, dy );
    
  }

  private void applyShear(Graphics2D g2, double shx, double shy) {
     
    if( Double.isNaN(shx) ) return;
    if( Double.isInfinite(shx) ) return;
    
    if( Double.isNaN(shy) ) return;
    if( Double.isInfinite(shy) ) return;
    
    g2.shear( shx, shy );
    
  }


  private void applyScale(Graphics2D g2, double sx, double sy ) {
    
    if( Double.isNaN(sx) ) return;
    if( Double.isInfinite(sx) ) return;
    
    if( Double.isNaN(sy) ) return;
    if( Double.isInfinite(sy) ) return;
    
    g2.scale( sx, sy );
  }

  
  /**
   * <p>
   * This function expects the 2D box to span the area of a plane polygon in 2D.
   * The 2D mapped text in the 2D mapped plane, in some sense, reflects the 3D
   * situation.
   * </p>
   * 
   */
  private void drawStringInBox(Graphics2D g2) {

    // The fill and outline are drawn only for a filled box, one whose mapped polyline has more
    // than three points; an unfilled box shows its text alone.
    if (polyLine.length > 3 && getFillColor() != null) {

      drawOrFill( g2 );
    }
    
    FontMetrics metrics = g2.getFontMetrics();

    Rectangle2D bounds = metrics.getStringBounds(text, g2);

    double descent = metrics.getMaxDescent();

    if ( bounds.getHeight() == 0 || bounds.getWidth() == 0 ) {
      return;
    }
    
    // NEED to map into a sane string.
    if( stringLayoutData.offsets == null ) {
      // Offsets are computed once, while they are still null, from the current font metrics. Each
      // one is the rounded running width of the earlier characters, e.g. widths 7, 7, 3 give
      // offsets 0, 7, 14.
      stringLayoutData.offsets = new double[text.length()];
      stringLayoutData.chars = new String[text.length()];
      
      double totalWidth = 0;
      for( int i=0; i<text.length(); i++) {
        stringLayoutData.offsets[i] = Math.round( totalWidth );
        stringLayoutData.chars[i] = text.substring( i,  i+1);
        totalWidth +=  metrics.stringWidth( stringLayoutData.chars[i] );
      }
    }
    
    /**
     * <p>
     * Note Java Transforms are not well detailed in Swing API.  Message
     * example of use of flip by 
     *      g2.scale( 1, -1)
     * also needs the translate after if clipped to positive quadrant because
     * flip seeds to use "relative from where you are"
     * </p>  
     */

    AffineTransform oldTransform = g2.getTransform();


    try {
      
      /**
       * <p>
       * In following transformations order of test in apply group is
       * important and may not match order of declaration.
       * </p>
       */
      
      applyTranslate(g2, stringLayoutData.translateX, stringLayoutData.translateY );

      applyShear(g2, stringLayoutData.shearX, stringLayoutData.shearY );
      
      // Dividing by the string bounds makes the full text width span scaleX mapped units. The
      // zero-size check above keeps these divisions finite.
      applyScale(g2, stringLayoutData.scaleX/bounds.getWidth(), stringLayoutData.scaleY/bounds.getHeight() );
      
      applyTranslate(g2,  0,  - descent );
      
      for ( int i = 0; i < stringLayoutData.offsets.length; i++ ) {
        g2.drawString(stringLayoutData.chars[i], (int) stringLayoutData.offsets[i], 0);
      }
    } catch ( InternalError e ) {

      System.out.println( "text:" + text );
      System.out.println( "Element DrawStringInBox catching internal error:" + e );
 
    }
    
    // The transform is restored after the try block, so the caught InternalError also leaves the
    // transform unchanged.
    g2.setTransform(oldTransform);

  }

  /**
   * The second point is used as both axis and radius vector: the circle has radius |normal| around
   * origin. In the test, (2,2,2) gives a radius of about 3.46.
   */
  private void mapCircleUsing2Points(Map3Dto2D map, XYZ origin, XYZ normal) {

    XYZ aNormal = normal.aNormal().unitfy();
    XYZ bNormal = normal.cross(aNormal).unitfy();

    double tmp = normal.length() * map.scale;
    // The step angle is the one at which the circle drops one mapped unit below its tangent, R(1 -
    // cos a) = 1, so the polygon stays within about a unit of the true curve. With tmp = 100,
    // acos(0.99) is about 0.1415 rad, which gives 45 steps. Below tmp = 0.5 the argument falls
    // under -1 and acos yields NaN.
    double aCos = Math.acos((tmp - 1.0) / tmp);

    // The cast truncates, and the +1 keeps at least one step. The loop runs to increments
    // inclusive, so the last point repeats the first and closes the circle.
    double increments = (int) ((2 * Math.PI) / aCos + 1);
    double theta = (2 * Math.PI) / increments;

    polyLine.clear();
    double radius = normal.length();
    for (int i = 0; i <= increments; i++) {
      XYZ p = aNormal.times(Math.sin(i * theta) * radius).add(
          bNormal.times(Math.cos(i * theta) * radius));
      XYZ mapped = map.mapPoint(p.add(origin));
      polyLine.add(mapped.x, mapped.y);
    }
  }

  private void mapArc(Map3Dto2D map, XYZ from, XYZ via, XYZ to) {

    Plane fvp = new Plane(from, via);
    Plane vtp = new Plane(via, to);
    Plane abcp = new Plane(from, via, to);

    XYZ pNormalUnit = abcp.normal.unitfy();
    XYZ origin = abcp.intersects(fvp, vtp);

    XYZ aNormal = from.sub(origin).unitfy();
    XYZ bNormal = pNormalUnit.cross(aNormal);

    // The sweep starts at from, because i = 0 gives aNormal·radius + origin.
    double radius = origin.distance(from);

    double tmp = radius * map.scale;
    double deltaTheta = Math.acos((tmp - 1.0) / tmp);

    XYZ v2f = from.sub(via).unitfy();
    XYZ v2t = to.sub(via).unitfy();

    double includedAngle = Math.acos(v2f.dot(v2t));
    // By the inscribed angle rule, the angle at via is half the central angle of the arc that does
    // not contain via, so the arc through via spans 2π - 2·angle. Example: from (1.1,0,0), via
    // (0,0,1.1), to (0,0,-1.1) gives 45°, so the arc spans 270°.
    double totalAngle = (2 * Math.PI) - (2 * includedAngle);

    int increments = (int) (totalAngle / deltaTheta + 1);
    double theta = totalAngle / increments;

    polyLine.clear();
    for (int i = 0; i <= increments; i++) {

      XYZ p = aNormal.times(Math.cos(i * theta) * radius).add(
          bNormal.times(Math.sin(i * theta) * radius));
      XYZ mapped = map.mapPoint(p.add(origin));
      polyLine.add(mapped.x, mapped.y);

    }
  }

  private void mapCircleUsing3Points(final Map3Dto2D map, final XYZ a,
      final XYZ b, final XYZ c) {

    Plane abp = new Plane(a, b);
    Plane bcp = new Plane(b, c);
    Plane abcp = new Plane(a, b, c);

    XYZ origin = abcp.intersects(abp, bcp);

    double radius = origin.distance(a);

    XYZ normal = abcp.normal.unitfy().times(radius);

    mapCircleUsing2Points(map, origin, normal);
  }

  // This function washes the foreground color into the background
  // color by fractional amount given by fractionOfF.
  public int wash(int fore, int back, double fractionOfF) {
    double r = fractionOfF;
    int rval = (int) (fore * r + back * (1.0 - r));
    // A fraction outside 0..1 extrapolates, and the clamp keeps the result in Color's 0..255
    // range. Example: fore 200, back 100, fraction 2.0 gives 300, clamped to 255. Fraction 0.25
    // against 0 gives 50, truncated.
    if (rval > 255)
      rval = 255;
    if (rval < 0)
      rval = 0;
    return rval;
  }

  /**
   * <p>
   * Routines to help in setting up trigs geometry.
   * </p>
   * 
   */
  public static double sinDeg(int degrees) {

    // Converts degrees to radians, e.g. 90 gives π/2.
    return Math.sin((2.0 * Math.PI) * degrees / 360.0);
  }

  public static double cosDeg(int degrees) {

    return Math.cos((2.0 * Math.PI) * degrees / 360.0);
  }

  static XYZ pDegrees(int degrees, double z) {
    return new XYZ(cosDeg(degrees), sinDeg(degrees), z);
  }

  /**
   * <p>
   * This is the self test mechanism for the point mapping primitive.
   * </p>
   * 
   */
  public static ArrayList<GraphicElement> test() {

    GraphicElement
        ge =
            new GraphicElement(
                ARC,
                new Point[] { new Point(0, 1), new Point(0, -1),
                    new Point(100, 0) });
    ge.doMap(new Map3Dto2D());

    ArrayList<GraphicElement> rval = new ArrayList<GraphicElement>();
     
    rval.clear( );

    rval.add(new GraphicElement(
        "1234567",
        new double[] { 1, 1.0, 0.0, 
                       3, 1.0, 0.0, 
                       3, 1, 1.0, 
                       1, 1, 1.0, 
                       1, 1.0, 0 }));

    GraphicElement circle = new GraphicElement(
        CIRCLE,
        new double[] { 0, 0, 0, 
                       2, 2, 2 } );

    circle.setStroke( 3, 10, 2);
    circle.setColor( Color.RED );
    circle.setFillColor( Color.LIGHT_GRAY );
    
    GraphicElement comp = new GraphicElement(
        "complicated",
        new double[] { -1, 0,   0,
                        1, 0,   0,
                       1.3, 2,  1,
                     -0.7, 2,   1,
                       -1, 0,   0 });

    comp.setFillColor( Color.BLUE );
    comp.setColor( Color.RED );
    comp.setStroke( 1, 1, 1000);
    
    GraphicElement lbl = new GraphicElement(
        "second",
        new double[] { -0.5,  0, 0,
                        0.5,  0, 0,
                        0.7, -1, 0 } );
    
    lbl.setFillColor( Color.BLUE );
    rval.add( lbl );
    
    rval.add(new GraphicElement(DOT_MARKER, new double[] { 3, 3, 3 } ));

    double s2 = Math.sqrt(2.0);
    double hs2 = s2 / 2.0;

    rval.add(new GraphicElement(
        ARC,
        new double[] { 1.1, 0.0, 0.0, 
                       0.0, 0.0, 1.1, 
                       0.0, 0.0, -1.1 }));

    rval.add(new GraphicElement(
        ARC,
        new double[] { 1.2, 0.0, 0.0, 
                      -1.2, 0.0, 0.0, 
                       0.0, 0.0, -1.2 }));

    rval.add(new GraphicElement(
        ARC,
        new double[] { 0.0, 0.0, -1.3, 
                       0.0, 0.0,  1.3, 
                       1.3, 0.0,  0.0 }));

    rval.add(new GraphicElement(
        ARC,
        new double[] { hs2, 0, -hs2, hs2, 0, hs2, 1, 0, 0 }));

    rval.add( new GraphicElement( 
        ARC,
        new double[] { -s2, 0,  s2, 0, 0,  2, 2, 0, 0 }));

    rval.add(new GraphicElement(CIRCLE_MARKER, new double[] { 0, 0, 0 } ));

    rval.add(new GraphicElement("<label", new double[] { 2, 2, 2 }));

    rval.add(new GraphicElement(
        POLYLINE,
        new double[] { 0, 0, 0, 
                       2, 2, 2 }));

    return rval;
  }

}
