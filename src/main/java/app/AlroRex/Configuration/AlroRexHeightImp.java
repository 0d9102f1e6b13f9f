/*
 * Plain holder for a height split into feet and inches, both public doubles.
 */
package app.AlroRex.Configuration;

public class AlroRexHeightImp {
    public double feet;
    public double inches;
}
