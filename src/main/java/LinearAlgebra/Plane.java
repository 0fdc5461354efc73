package LinearAlgebra;

import utilities.XYZ;

/**
 * Represents normal · X = d. The normal is not normalised, so d scales with it.
 */
public class Plane
{
    // this vector points perpendicular towards the plane from the 0 point of coordinates
    public XYZ normal = new XYZ(1,0,0);
    // note this number is simply the dot product of the vector part with the sub points.    
    public double d = 0; 
    
    // normals are relative. Normal vector <x,y,z> is same as <sx,sy,sz> for all s != 0
    public Plane(double x, double y, double z, double d_)
    {
        normal = new XYZ(x,y,z);
        d = d_;
    }
    
    public Plane(XYZ n_, double d_)
    {
        normal = n_;
        d = d_;
    }
    
    public double[] asArray(){
        return new double[] {normal.x, normal.y, normal.z, d};
    }
    
    public XYZ intersects(Plane p, Plane q)
    {    
        // Each row is nx, ny, nz, d, so elimination solves the three-plane system and column 3
        // ends as the point.
        double [][]matrix = {this.asArray(), p.asArray(), q.asArray()};
        try{
        Matrices.eliminate(matrix);
        }
        catch(MatricesException e)
        {
            // Parallel planes, or three through one line, meet in no single point.
            throw e;
        }
        return new XYZ(matrix[0][3], matrix[1][3], matrix[2][3]);
    }
   
    // computes the normal & d
    public void init(XYZ f, XYZ t)
    {
        // find the middle
        // get a vector for the normal
        // d is the normal dotted with the middle point
        XYZ m = f.add(t).times(.5); 
        // The normal runs from f to t, and d uses the midpoint. For example, f = (0,0,0) and t =
        // (2,0,0) give normal (2,0,0) and d = 2, which is the plane x = 1.
        normal = t.sub(f);
        d = normal.dot(m);
    }
    
    /* plane halfway between f and t, perpendicular to f->t */
    public Plane(XYZ f, XYZ t)
    {
        init(f,t);
    }
    
    public Plane(double x1, double y1, double z1, double x2, double y2, double z2)
    {
        // using vertex format
        // x y z = x2-x1 y2-y1 z2-z1
        // d = .5*(x2+x1, y2+y1, z2+z1) dot x y z
        init(new XYZ(x1,y1,z1),new XYZ(x2,y2,z2));
    }
    
    public Plane(XYZ a, XYZ b, XYZ c)
    {
        // for a, b and c construct two vectors    
        // a->b  which is b.sub(a) [returns a vector from:to]
        // b->c which is c.sub(b)
        
        // normal = cross($a->b,$b->c)
        // d = inner product of normal * a
        
        normal = (b.sub(a)).cross(c.sub(b));
        // Collinear a, b and c give a zero normal.
        d = normal.dot(a);
    }
    
    @Override
    public String toString(){
        // Only the normal is printed. d is left out.
        return normal.x + "," + normal.y + "," + normal.z;
    }
}
