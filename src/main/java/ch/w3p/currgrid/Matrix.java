package ch.w3p.currgrid;

public class Matrix {
    /**
     * Indexed [col][row]: n+1 columns of n rows, column n holds the right side.
     */
    private double[][] matrix;
    private double[] x;
    private int n;

    /** create a new Matrix; the numberOfUnkown is the number of unknown quantities only!
     *                                         the array including the right side is numberOfUnkown+1 */
    public Matrix(int numberOfUnknown) {
        // For zero or negative sizes only a message is printed; the arrays stay null and later
        // access fails.
        if (numberOfUnknown>0) {
            n = numberOfUnknown;
            x = new double[n];
            matrix = new double[n+1][n];
            for (int row=0; row<matrix[0].length;row++){
                for (int col=0; col<matrix.length; col++){
                    matrix[col][row]=0;
                }
            }
            //fill out x
            for (int index=0; index<x.length;index++){
                x[index]=0;
            }
        } else {
            System.out.println("numberOfUnknown out of boundaries Error while creating Matrix-Object");
        }

    }
    /** Returns the Size of the Matrix itself (the n*n area) */
    public int getSize() {
        return n;
    }

    /** sets a Element of the Matrix */
    public void setElement(int col,int row,double value){
        // Only upper bounds are checked; a negative index throws ArrayIndexOutOfBoundsException.
        if (col<matrix.length && row<matrix[0].length){
            matrix[col][row]=value;
        } else {
            System.out.println("Error while accessing method matrix.setElement");
        }
    }

    /** gets a Element of the Matrix */
    public double getElement(int col,int row){
        if (col<matrix.length && row<matrix[0].length){
            return matrix[col][row];
        } else {
        	System.out.println("Error while accessing method Matrix.getElement X=" + col + " Y=" + row);
            return Double.NaN;
        }
    }

    /** gets a x Value */
    public double getX(int index) {
        if (index<x.length){
            return x[index];
        } else {
            System.out.println("Error while accessing method matrix.getX X=" + index);
            return Double.NaN;
        }
    }

    /** sets a x Value */
    public void setX(int index, double value) {
        if (index<x.length){
            x[index]=value;
        } else {
            System.out.println("Error while accessing method matrix.setX X=" + index);
        }
    }

    /** Calculate the Result of the Matrix using GAUSS ELIMINATE-method
              * After calling this method call the getX-Method of this Matrix to get the Result */
    public void gaussEliminate() {
        // elimination step
        for (int k=0; k<n-1; k++){
            for (int i=k+1; i<n; i++){
                double factor = matrix[k][i]/matrix[k][k];
                // Starts at k because earlier columns are already zero below the diagonal, and
                // runs to n to update the right side too.
                for (int j=k; j<=n; j++){
                    matrix[j][i] -= factor*matrix[j][k];
                }
            }
        }
        // back substitution
        x[n-1] = matrix[n][n-1]/matrix[n-1][n-1];
        for (int i=n-2; i>=0; i--){
            double sum = 0;
            for (int j=n-1; j>=i+1; j--){
                sum+= matrix[j][i]*x[j];
            }
            x[i] = (matrix[n][i]-sum)/matrix[i][i];
        }
    }
    /** Returns a Exactly copy of this Matrix */
    public Matrix copy() {
        Matrix clone = new Matrix(n);
        //fill clone from matrix
        for (int row=0; row<matrix[0].length;row++){
            for (int col=0; col<matrix.length; col++){
                clone.setElement(col,row,matrix[col][row]);
            }
        }
        //fill x from matrix
        for (int index=0; index<x.length;index++){
            clone.setX(index,x[index]);
        }
        return clone;
    }
}
