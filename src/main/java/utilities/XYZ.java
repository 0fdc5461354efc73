/*
 * Three-component double vector whose arithmetic returns new instances and leaves the receiver
 * unchanged, plus 3x3 matrix helpers in which a matrix is an array of three XYZ rows.
 * Matrix-vector and matrix-matrix products use row-by-vector dot products. The array conversions
 * read only the first three elements or rows.
 */
package utilities;

import java.awt.Point;

public class XYZ {
	public double x;
	public double y;
	public double z;
	
	XYZReport reportList;
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
    public String toString(){
		return "("+String.format("%.3f", x)+","+String.format("%.3f", y)+","+String.format("%.3f", z)+")";
	}

	/** Initialize for a point a fraction t between to points.
	 * @param a start
	 * @param b end
	 * @param t numerator of fraction
	 * @param t2 fraction denominator
	 */
	public XYZ(XYZ a, XYZ b, double t, double t2) {
		// Moves t/t2 of the way from a to b. For a=(0,0,0), b=(10,0,0), t=1 and t2=4, x becomes
		// 2.5. A t2 of zero gives infinite or NaN components.
		x = (b.x - a.x) * t / t2 + a.x;
		y = (b.y - a.y) * t / t2 + a.y;
		z = (b.z - a.z) * t / t2 + a.z;
	}


    public XYZ(){;}

    public XYZ(Point p){
    	x = p.x;
    	y = p.y;
    	z = 0;
    }
    

    public XYZ(XYZ pt) {
		x = pt.x;
		y = pt.y;
		z = pt.z;
	}
    
    public XYZ(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
    
    public XYZ(int x, int y, int z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
    
    public XYZ add(XYZ rhs){
    	return new XYZ(rhs.x+x, rhs.y+y, rhs.z+z);
    }
    
    public XYZ sub(XYZ rhs){
    	return new XYZ(x-rhs.x, y-rhs.y, z-rhs.z);
    }
    
    public XYZ times(double n){
    	return new XYZ(x*n,y*n,z*n);
    }
    
    public XYZ div(double d){
    	return new XYZ(x/d,y/d,z/d);
    }
    
    public XYZ(double v[]){
    	x = v[0];
    	y = v[1];
    	z = v[2];
    }

	public double dot(XYZ candP) {
		return x * candP.x + y * candP.y + z * candP.z;
	}
	
	public XYZ cross(XYZ rhs){
		return new XYZ(
				y * rhs.z - z * rhs.y,
				z * rhs.x - x * rhs.z,
				x * rhs.y - y * rhs.x);
	}

	public XYZ aNormal() {
		// The result is perpendicular to this vector, since (y,-x,0)·(x,y,z) = 0. When x and y are
		// zero that would be the zero vector, so (z,0,0) is used instead. For the zero vector the
		// result is still zero.
		if(x == 0 && y == 0){
			return new XYZ(z,0,0);
		}
		return new XYZ(y,-x,0);
	}

	public double lengthSquared() {
		return x*x+y*y+z*z;
	}

	public double length() {
		return Math.sqrt(lengthSquared());
	}

	public XYZ times(double xs, double ys, double zs) {
		return new XYZ(xs*x,ys*y,zs*z);
	}

	public XYZ times(XYZ[] matrix){
		// Each result component is one row dotted with this vector, so matrix[i] is row i. Any row
		// count other than three throws.
		if(matrix.length != 3){
			throw new ArithmeticException();
		}
		return new XYZ(dot(matrix[0]),dot(matrix[1]),dot(matrix[2]));
	}
	
	public double[] asVector(){
		return new double[] {x,y,z};
	}
	
	static public XYZ[] matrixMultiply(XYZ[]m1, XYZ[]m2){
		double rval[][] = new double[3][3];
		XYZ rm[] = new XYZ[3];
		// rm holds the columns of m2, so rval[i][rc] is row i of m1 dotted with column rc.
		rm[0] = new XYZ(m2[0].x,m2[1].x,m2[2].x);
		rm[1] = new XYZ(m2[0].y,m2[1].y,m2[2].y);
		rm[2] = new XYZ(m2[0].z,m2[1].z,m2[2].z);
		for(int rc = 0; rc < 3; rc++){
			for(int i = 0; i < 3; i++){
				rval[i][rc] = m1[i].dot(rm[rc]);
			}
		}
		return new XYZ[]{new XYZ(rval[0]),new XYZ(rval[1]),new XYZ(rval[2])};
	}

	static public XYZ[] makeMatrix(double... d9) {
		// Rows fill in order, with d9[0..2] becoming row 0. Fewer than nine values throws
		// ArrayIndexOutOfBoundsException.
		final XYZ[] matrix = 
			{	new XYZ(d9[0],d9[1],d9[2]),
				new XYZ(d9[3],d9[4],d9[5]),
				new XYZ(d9[6],d9[7],d9[8])};
		return 
			matrix;
	}

	public static double[] toArray(XYZ in) {
		final double[] array = new double[3];
		array[0] = in.x;
		array[1] = in.y;
		array[2] = in.z;
		return array;
	}
	
	public static double[][] toArray(XYZ[] in){
		final double a[][] = new double[3][3];
		for(int i=0; i<3; i++){
			a[i] = toArray(in[i]);
		}
		return a;
	}
	
	public static XYZ fromArray(double[] in){
		return new XYZ(in[0],in[1],in[2]);
	}
	
	public static XYZ[] fromArray(double[][] in){
		XYZ[] result = new XYZ[3];
		for(int i=0; i<3; i++){
			result[i] = fromArray(in[i]);
		}
		return result;
	}
	
	public static XYZ[] makeIdentityMatrix(){
		return makeMatrix(
				1,0,0,
				0,1,0,
				0,0,1);
	}

	public double[] asArray() {
		return new double[]{x,y,z};
	}

	public XYZ unitfy() {
		// A zero-length vector gives 1/0 = Infinity, and 0 times Infinity makes every component
		// NaN.
		final double mag = length();
		return times(1/mag);
	}

	public double distance(XYZ other) {
		final double dx = other.x - x;
		final double dy = other.y - y;
		final double dz = other.z - z;
		return Math.sqrt(dx*dx + dy*dy + dz*dz); 
	}

	public void setReport(XYZReport list) {
		reportList = list;
	}

	public XYZ add(double dx, double dy, double dz) {
		return new XYZ(x+dx, y+dy, z+dz);
	}

	public boolean equals(XYZ other) {
		// Components compare with ==, so 0.0 matches -0.0 and a NaN component never matches.
		// Because its parameter is XYZ, this overloads rather than overrides Object.equals.
		if(x==other.x && y==other.y && z== other.z){
			return true;
		}
		return false;
	}
}
