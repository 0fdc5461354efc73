package LinearAlgebra;

/**
 * The same Gauss-Jordan scheme as ComplexMatrices, on doubles. Pivoting here takes the first
 * nonzero entry, not the largest.
 */
public class Matrices
{
    static final boolean debug = false;
    // swap 2 lines
    private static void swapLines(double [][] m, int i, int j)
    {
        double [] tmp = m[i];
        m[i] = m[j];
        m[j] = tmp;
        
    }

    // Make the diagonal element == 1 by dividing th entire row
    // assume p'th row has a non-Zero p'th element
    private static void unitfy(double [][] m, int p)
    {
       // Row p must have a nonzero diagonal entry, or this divides by zero.
       double tmp = 1/m[p][p];
       for(int i = p; i < m[p].length; ++i) m[p][i] *= tmp;
    }

    private static void pMatrix(String prefix,double [][] m)
    {
        String tmp;
        for(int row = 0 ; row < m.length; ++row){
            tmp = "";
            for(int col = 0; col < m[row].length; ++col) tmp += "," + String.format("%.4f",m[row][col]);
            // substring(1) drops the leading comma. A row with no columns would throw here.
            System.out.println(prefix + tmp.substring(1));
        }
    }
    
    // make m[i][p] = 0 by Doing an add or subtract of multiples of row p
    public static void eliminate(double [][] m, int p, int i)
    {
        double tmp = m[i][p];
        for(int j = p; j < m[p].length; ++j) m[i][j] = m[i][j] - tmp*m[p][j];     
    }

    public static boolean
    pickPivot(double [][] m, int pivot)
    {
        // There is a Cleverer Way to do this, but for a small enough matrix
        // this should do

        int numRows = m.length;
        // The comparison with 0 is exact, so even tiny values are accepted as pivots.
        for(int i = pivot; i < numRows; ++i) if(m[i][pivot] != 0)
        {
            swapLines(m,pivot,i);
            return true;
        }
        return false;
    }


    public static void
    eliminate(double[][] matrix) throws MatricesException
    {
        boolean success = true;
        // A 3x4 system such as three plane rows ends with column 3 holding the solution.
        int rows = matrix.length, cols =  matrix[0].length;

        int pivotFailure = 0;
        
        for(int pivot = 0; pivot < rows; ++pivot)
        {
            // 0 check
            boolean did = pickPivot(matrix, pivot);
            // The non-short-circuit & gives the same result here because both operands are plain
            // booleans.
            if(success & !did) pivotFailure = pivot; // remember the FIRST
            success &= did;
            
            if(did)
            {
                // make the leading diagonal == 1
                unitfy(matrix, pivot);

                // eliminiate any non-0 entries in this column
                for(int i = pivot + 1; i < rows; ++i)
                {
                    eliminate(matrix, pivot, i);
                }
            }
        }
    
        // Back substitution runs from the last pivot up. Only augmented columns from index rows
        // onward are updated.
        for(int pivot = rows - 1 ; pivot >= 0; --pivot)
        {
            if(matrix[pivot][pivot] != 0)
                for(int row = 0; row < pivot; ++row)
                {
                    double tmp = matrix[row][pivot];
                    if(tmp!= 0)
                    {
                        matrix[row][pivot] = 0;
                        
                        for(int j = rows; j < cols; j++)
                        {
                        matrix[row][j] = matrix[row][j] - matrix[pivot][j]*tmp;
                            
                        }
                    }
                }
        }        
            
        // The exception is thrown after elimination finishes, so the matrix keeps its partial
        // results.
        if(!success) throw new MatricesException("Matrix Inversion Failure, pivot@"+ pivotFailure);
    }
}
