/*
 * Declares an empty public class with no fields or methods.
 */
package License;

public class License
{
    
}
