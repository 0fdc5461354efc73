/*
 * Unchecked exception whose getMessage returns the string given to the constructor, held in its
 * own field.
 */
package LinearAlgebra;

@SuppressWarnings("serial")
public class MatricesException extends RuntimeException
{   
    
    String message;
    
    public MatricesException(String m){
	    message = m;
    }
    
    @Override
    public String
    getMessage(){
	    return message;
    }
}
