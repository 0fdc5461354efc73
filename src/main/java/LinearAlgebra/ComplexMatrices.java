package LinearAlgebra;

import jalnobex.Complex;

/**
 * Gauss-Jordan elimination on augmented complex matrices. Rows are swapped and rewritten in place,
 * so callers who need the input afterwards should use copyMatrix first.
 */
public class ComplexMatrices
{
    static final boolean debug = false;
    // swap 2 lines
    private static void swapLines(Complex [][] m, int i, int j)
    {
        Complex [] tmp = m[i];
        m[i] = m[j];
        m[j] = tmp;
        
    }

    // Make the diagonal element == 1 by dividing th entire row
    // assume p'th row has a non-Zero p'th element
    private static void unitfy(Complex [][] m, int p)
    {
       // The reciprocal is taken once and multiplied in. Columns left of p are already zero, so
       // the loop starts at p.
       Complex tmp = m[p][p].inverse();
       for(int i = p; i < m[p].length; ++i) m[p][i] = m[p][i].times(tmp);
    }

    public static void
    pLabeledMatrix(String [] labels,Complex [][] m)
    {
        String tmp;
        
        for(int row = 0 ; row < m.length; ++row){
            tmp = "";
            for(int col = 0; col < m[row].length; ++col) tmp += "\t" + m[row][col];
            
            String lbl = "";
            if(labels != null && labels[row] != null) lbl = labels[row];
            System.out.println(tmp + "\t" + lbl);
        }
    }
    
    public static void
    pMatrix(String prefix,Complex [][] m)
    {
        System.out.println(prefix + ":" + "\n");
        pLabeledMatrix(null,m);
    }       
    
    // make m[i][p] = 0 by Doing an add or subtract of multiples of row p
    public static void eliminate(Complex [][] m, int p, int i)
    {
        // Row p must already have 1 on its diagonal for m[i][p] to end at zero. Both rows are zero
        // left of p, so only columns from p onward change.
        Complex tmp = m[i][p];
        
        for(int j = p; j < m[p].length; ++j) m[i][j] = m[i][j].minus(tmp.times(m[p][j]));     
    }

    public static boolean
    pickPivot(Complex [][] m, int pivot)
    {
        double tmp, biggest = 0.0;
        int i, pivotRow = 0;
        // There is a Cleverer Way to do this, but for a small enough matrix
        // this should do

        int numRows = m.length;
        // Partial pivoting takes the largest magnitude at or below the pivot row. On ties the
        // first such row is kept.
        for(i = pivot; i < numRows; ++i){
            tmp = m[i][pivot].magnitude();
            if(tmp > biggest){
                biggest = tmp;
                pivotRow = i;
            }
        }
        // and now do the swap
        if(biggest == 0) return false;
        swapLines(m, pivot, pivotRow);
        return true;
    }


    public static void
    eliminate(String names[],Complex[][] matrix) throws MatricesException
    {
    	eliminateAllButN(0,names,matrix);
    }
    
    public static void
    eliminateAllButN(int numToLeave,String names[],Complex[][] matrix) throws MatricesException
    {
        boolean success = true;
        // Throws if the matrix has no rows. Columns from index rows onward are the right-hand
        // sides that end up holding the results.
        int rows = matrix.length, cols =  matrix[0].length;
        // The last numToLeave rows get no pivot. For example, 5 rows leaving 2 gives 3 pivots.
        int numPivots = rows - numToLeave;

        int pivotFailure = 0;
        for(int pivot = 0; pivot < numPivots; ++pivot)
        {
            // 0 check
            boolean did = pickPivot(matrix, pivot);
            
            // A failed pivot does not stop the loop. The exception is thrown only after back
            // substitution, so the matrix still holds the partial result.
            if(success && !did) pivotFailure = pivot; // remember the FIRST
            success &= did;
            
            if(did)
            {
                // make the leading diagonal == 1
                ComplexMatrices.unitfy(matrix, pivot);
                
                // eliminate any non-0 entries in this column
                for(int i = pivot + 1; i < rows; ++i)
                    ComplexMatrices.eliminate(matrix, pivot, i);
            }
        }
    
        // Pivots are visited last to first, so entries to their right among the pivot columns are
        // already cleared. Only the columns from numPivots on, the rows left and the augmented
        // ones, need arithmetic.
        for(int pivot = numPivots - 1 ; pivot >= 0; --pivot)
        {
            if(matrix[pivot][pivot].notZero())
                for(int row = 0; row < pivot; ++row)
                {
                    Complex tmp = matrix[row][pivot];
                    if(tmp.notZero())
                    {
                        matrix[row][pivot] = new Complex(0,0);
                        
                        for(int j = numPivots; j < cols; j++)
                        {
                        matrix[row][j] = matrix[row][j].minus(matrix[pivot][j].times(tmp));  
                        }
                    }
                }
        }        
        if(!success)
        {
            String msg = "pivot@" + pivotFailure;
            // names is indexed by pivot position and needs more than pivotFailure entries.
            if(names != null) msg = "solving For:" + names[pivotFailure];
            throw new MatricesException("Complex Matrix Inversion Failure:" + msg);
        }
    }
    
    public static Complex [][]
    copyMatrix(Complex [][] matrix)
    {
        int rows = matrix.length;
        // Rows may differ in length, and each is copied at its own length. The Complex elements
        // are shared, not duplicated.
        Complex [][] cpy = new Complex[rows][];
        int cols;
        for(int row = 0; row < rows; ++row){
                cols = matrix[row].length;
                cpy[row] = new Complex[cols];
            for(int col = 0; col < cols; ++col)
            {
                cpy[row][col] = matrix[row][col];
            }
        }
        return cpy;
    }  
}
