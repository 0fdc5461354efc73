package LinearAlgebra;

import utilities.XYZ;

public class Line
{
    /**
     * The default line is the z axis, the intersection of x = 0 and y = 0.
     */
    public Plane a = new Plane(1,0,0,0); // x = 0
    public Plane b = new Plane(0,1,0,0); // y = 0
    
    public Line()
    {
    }
    
    public void init(XYZ p, XYZ q)
    {
         // find an arbitrary axis perp to p.sub(q)
        XYZ par = p.sub(q);
        XYZ na = par.aNormal();
        
        
        // now cross these two to get a perp vector
        XYZ nb = par.cross(na);
        
        // Both planes pass through p because d is the normal dotted with p. q lies on them too
        // because both normals are perpendicular to p - q.
        a = new Plane(na,na.dot(p));
        b = new Plane(nb,nb.dot(p));
        System.out.println("a:" + a + " b:" + b);
    }       
    
    public Line(XYZ p, XYZ q)
    {
        init(p,q);
    }
    
    public Line(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        init(new XYZ(x1,y1,z1), new XYZ(x2,y2,z2));
    }
}
