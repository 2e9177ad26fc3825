/*
 * Models a rectangular grid of nodes, some held at fixed voltages and the rest free, solves for
 * the free ones and paints the result into an AWT Graphics. The setters and setVoltage mark the
 * grid as changed, and display then runs calculate. That method builds one linear equation per
 * free node from its neighbours, solves the system with Matrix and stores every node's voltage.
 * The drawing and lookup methods read those voltages and fill the space between nodes by bilinear
 * interpolation. Nodes sit row by row in flat arrays at index row*(col+1)+col, and NaN marks an
 * undefined node.
 */
package ch.w3p.currgrid;

import java.awt.Color;
import java.awt.Graphics;

public class SimGrid {
	/**
	 * calculated is set by the first calculate; changed is set by every setter and forces display
	 * to recalculate.
	 */
	private boolean calculated=false, changed=false;
	private double[] voltagePoints, voltage; // voltagePoints is the definition of the voltage, voltage is the calculated voltage
	/**
	 * col and row count cells, so there are (col+1)*(row+1) nodes; width and height are in pixels.
	 */
	private int xPos, yPos, height, width, col, row;
	private final boolean debug=false;
	/**
	 * Durations in milliseconds of the last assembly, solve, colour fill and level-line pass.
	 */
	private long timeToCalculate, timeToDraw, timeToAssamble, timeToDrawLevelLine;
	private Matrix unSolvedMatrix, solvedMatrix;
	
	private void calculate()
	{
		int i, k, pointNr=0;
		long timeCalulationBase=System.currentTimeMillis();
		// Maps a node index to its unknown's equation number; only entries of undefined nodes are
		// meaningful.
		int[] unknowPoints=new int[(col+1)*(row+1)];
		Matrix currentMatrix=null;
		
		for (i=0;i<=row;i++)
		{
			for (k=0;k<=col;k++)
			{
				if (Double.isNaN(getDefVoltage(k, i)))
				{
					unknowPoints[i*(col+1)+k]=pointNr++;
				}
			}
		}
		
		// With no free nodes there is nothing to solve, and the 1x1 matrices keep both matrix
		// getters non-null.
		if (pointNr==0) // All points are definitly defined
		{
			for (i=0;i<=row;i++)
			{
				for (k=0;k<=col;k++)
				{
					if (!Double.isNaN(getDefVoltage(k, i))) voltage[i*(col+1)+k]=getDefVoltage(k, i);
				}
			}
			unSolvedMatrix=new Matrix(1);
			solvedMatrix=new Matrix(1);
		}
		else
		{
			currentMatrix=new Matrix(pointNr);
			int matrixSize=currentMatrix.getSize();
			int nrOfNeighbors=0;
			// pointNr is reused here as the equation number of the node being visited.
			pointNr=0;
			
			for (i=0;i<=row;i++)
			{
				for (k=0;k<=col;k++)
				{
					if (Double.isNaN(getDefVoltage(k, i)))
					{
						// Each free node gets the equation sum of neighbours minus n times itself
						// equals 0, so its voltage is the mean of its neighbours. A free neighbour
						// gets coefficient 1 in its own column, while a fixed one is moved,
						// negated, into the constant column at index getSize(). For example, a
						// node with fixed neighbours 0, 0, 10 and 10 gets diagonal -4 and constant
						// -20, giving 5.
						pointNr=unknowPoints[i*(col+1)+k];
						if (i>0) // Point dwon (row--)
						{
							if (Double.isNaN(getDefVoltage(k, i-1))) currentMatrix.setElement(unknowPoints[(i-1)*(col+1)+k], pointNr, 1);
							else currentMatrix.setElement(matrixSize, pointNr, currentMatrix.getElement(matrixSize, pointNr)-getDefVoltage(k, i-1));
							nrOfNeighbors++;
						}
						if (k>0) // Point left (col--)
						{
							if (Double.isNaN(getDefVoltage(k-1, i))) currentMatrix.setElement(unknowPoints[i*(col+1)+k-1], pointNr, 1);
							else currentMatrix.setElement(matrixSize, pointNr, currentMatrix.getElement(matrixSize, pointNr)-getDefVoltage(k-1, i));
							nrOfNeighbors++;
						}
						if (k<col) //Point right (col++)
						{
							if (Double.isNaN(getDefVoltage(k+1, i))) currentMatrix.setElement(unknowPoints[i*(col+1)+k+1], pointNr, 1);
							else currentMatrix.setElement(matrixSize, pointNr, currentMatrix.getElement(matrixSize, pointNr)-getDefVoltage(k+1, i));
							nrOfNeighbors++;
						}
						if (i<row) // Point up (row++)
						{
							if (Double.isNaN(getDefVoltage(k, i+1))) currentMatrix.setElement(unknowPoints[(i+1)*(col+1)+k], pointNr, 1);
							else currentMatrix.setElement(matrixSize, pointNr, currentMatrix.getElement(matrixSize, pointNr)-getDefVoltage(k, i+1));
							nrOfNeighbors++;
						}
						// n is 2 at a corner, 3 on an edge and 4 inside.
						currentMatrix.setElement(pointNr, pointNr, -nrOfNeighbors);
						nrOfNeighbors=0;
					}
				}
			}
			timeToAssamble=System.currentTimeMillis()-timeCalulationBase;
			// unSolvedMatrix keeps the system as assembled, and solvedMatrix keeps it after
			// elimination.
			unSolvedMatrix=currentMatrix.copy();
			currentMatrix.gaussEliminate();
			solvedMatrix=currentMatrix.copy();
			// Excludes the assembly time, which is measured separately.
			timeToCalculate=System.currentTimeMillis()-timeCalulationBase-timeToAssamble;
			
			for (i=0;i<=row;i++)
			{
				for (k=0;k<=col;k++)
				{
					// Free nodes take their solved value and fixed nodes their definition, so
					// every node ends up with a voltage.
					if (Double.isNaN(getDefVoltage(k, i))) voltage[i*(col+1)+k]=currentMatrix.getX(unknowPoints[i*(col+1)+k]);
					else  voltage[i*(col+1)+k]=getDefVoltage(k, i);
				}
			}
			
			
		}
		
		
		if (debug) System.out.println("Has been calculated!");
		currentMatrix=null;
		// Until a setter runs again, display reuses these voltages.
		calculated=true;
		changed=false;
	}
	
	public void display(Graphics g)
	{
		// Recalculates lazily, only after a change or on first use.
		if (!calculated||changed) calculate();
		
		double vP, v0, v1, v2, v3, h, w;
		int i, k, l, m;
		long timeCalculationBase=System.currentTimeMillis();
		
		// Both extremes include 0, so the colour scale always spans zero.
		double maxVoltage=getMaxVoltage();
		double minVoltage=getMinVoltage();
		double deltaVoltage=maxVoltage-minVoltage;
		
		for (i=0;i<row;i++)
		{
			for (k=0;k<col;k++)
			{
				v0=getVoltage(k,i); // upper Left
				v1=getVoltage(k+1,i); // upper Right
				v3=getVoltage(k,i+1); // lower Left
				v2=getVoltage(k+1,i+1); // lower Right
				// Cell size is kept as a double so that fractional cell sizes add up to the full
				// width and height.
				h=height/(double)row;
				w=width/(double)col;
				// The bound l<=h also draws the cell's last pixel row; when h is whole, this
				// overlaps the next cell by one pixel.
				for (l=0;l<=h;l++)
				{
					for (m=0;m<=w;m++)
					{
						// Bilinear interpolation of the four corners. At m=0, l=0 it gives v0, and
						// at m=w, l=h the terms collapse to v2.
						vP=(v2-v3-v1+v0)*(m/w)*(l/h)+(v1-v0)*(m/w)+(v3-v0)*(l/h)+v0;
						// Maps the minimum voltage to pure blue (0,0,255) and the maximum to pure
						// red (255,0,0).
						g.setColor(new Color((int) (255*((vP-minVoltage)/deltaVoltage)),0,(int) (255-255*((vP-minVoltage)/deltaVoltage))));
						// A line with equal endpoints paints a single pixel.
						g.drawLine((int) (xPos+k*w+m), (int) (yPos+i*h+l), (int) (xPos+k*w+m), (int) (yPos+i*h+l));
					}
				}
			}
		}
		timeToDraw=System.currentTimeMillis()-timeCalculationBase;
	}
	
	public void drawGrid(Graphics g)
	{
		this.drawGrid(g, Color.gray);
	}
	
	public void drawGrid(Graphics g, Color c)
	{
		g.setColor(c);
		// Counts down from col-1 to 1, so only interior lines are drawn; for col=4 that is i=3, 2,
		// 1.
		for (int i=col;--i>0;)
		{
			g.drawLine(xPos+width*i/col, yPos, xPos+width*i/col, yPos+height);
		}
		for (int i=row;--i>0;)
		{
			g.drawLine(xPos, yPos+height*i/row, xPos+width, yPos+height*i/row);
		}
	}
	
	/**
	 * Uses the parameters in place of the stored position, so the same grid can be drawn at
	 * another offset.
	 */
	public void drawGrid(Graphics g, Color c, int xPos, int yPos)
	{
		g.setColor(c);
		for (int i=col;--i>0;)
		{
			g.drawLine(xPos+width*i/col, yPos, xPos+width*i/col, yPos+height);
		}
		for (int i=row;--i>0;)
		{
			g.drawLine(xPos, yPos+height*i/row, xPos+width, yPos+height*i/row);
		}
	}
	
	public void drawGridWithPoints(Graphics g)
	{
		this.drawGridWithPoints(g, Color.gray, Color.red);
	}
	
	public void drawGridWithPoints(Graphics g, Color cPoints)
	{
		this.drawGridWithPoints(g, Color.gray, cPoints);
	}
	
	public void drawGridWithPoints(Graphics g, Color cGrid, Color cPoints)
	{
		drawGrid(g, cGrid);
		g.setColor(cPoints);
		
		for (int i=0;i<=row;i++)
		{
			for (int k=0;k<=col;k++)
			{
				// Marks fixed nodes only. With a 10-pixel cell, integer division gives a 2-pixel
				// dot shifted by 1 pixel to centre it.
				if (!Double.isNaN(getDefVoltage(k, i)))  g.fillOval(xPos+width*k/col-width/col/8, yPos+height*i/row-height/row/8, width/col/4, height/row/4);
			}
		}
	}
	
	/**
	 * Draws dots twice the size of the other overload and restores the caller's colour afterwards.
	 */
	public void drawGridWithPoints(Graphics g, Color cGrid, Color cPoints, int xPos, int yPos)
	{
		Color c=g.getColor();
		drawGrid(g,cGrid, xPos, yPos);
		g.setColor(cPoints);
		for (int i=0;i<=row;i++)
		{
			for (int k=0;k<=col;k++)
			{
				if (!Double.isNaN(getDefVoltage(k, i)))  g.fillOval(xPos+width*k/col-width/col/4, yPos+height*i/row-height/row/4, width/col/2, height/row/2);
			}
		}
		g.setColor(c);
	}
	
	public void drawLevelLine(double level, Color c, Graphics g)
	{
		// The default 0.1 is a percentage, that is 0.1% of the voltage range.
		this.drawLevelLine(level, c, g, 0.1);
	}
	
	public void drawLevelLine(double level, Color c, Graphics g, double toleranzRelativ)
	{
		long timeCalculationBase=System.currentTimeMillis();
		
		double vP, v0, v1, v2, v3, h, w;
		int i, k, l, m;
		Color cBack=g.getColor();
		g.setColor(c);
		// Turns the relative tolerance into volts. With a range of 0 to 200 V and 0.1, the band is
		// ±0.2 V.
		double toleranz=(getMaxVoltage()-getMinVoltage())*(toleranzRelativ/100);
		
		for (i=0;i<row;i++)
		{
			for (k=0;k<col;k++)
			{
				v0=getVoltage(k,i); // upper Left
				v1=getVoltage(k+1,i); // upper Right
				v3=getVoltage(k,i+1); // lower Left
				v2=getVoltage(k+1,i+1); // lower Right
				h=height/(double)row;
				w=width/(double)col;
				for (l=0;l<=h;l++)
				{
					for (m=0;m<=w;m++)
					{
						vP=(v2-v3-v1+v0)*(m/w)*(l/h)+(v1-v0)*(m/w)+(v3-v0)*(l/h)+v0;
						if (vP<level+toleranz&&vP>level-toleranz)
						{
							g.drawLine((int) (xPos+k*w+m), (int) (yPos+i*h+l), (int) (xPos+k*w+m), (int) (yPos+i*h+l));
						}
					}
				}
			}
		}
		g.setColor(cBack);
		timeToDrawLevelLine=System.currentTimeMillis()-timeCalculationBase;
	}
	
	/**
	 * Before the first calculation this returns the definition, NaN for free nodes; afterwards it
	 * returns the solved value. An index outside the array yields NaN instead of an exception.
	 */
	public double getVoltage(int col, int row)
	{
		if (!calculated) return getDefVoltage(col, row);
		else try{return voltage[row*(this.col+1)+col];}catch(Exception e){return Double.NaN;}
	}
	
	/**
	 * Returns the internal array itself, so a caller's changes alter the grid's results.
	 */
	public double[] getVoltagesForSave()
	{
		return voltage;
	}
	
	public double getDefVoltage(int col, int row)
	{
		return voltagePoints[row*(this.col+1)+col];
	}
	
	/**
	 * Finds the first grid line right of x and steps back one to get the cell. With xPos 0, width
	 * 100 and col 10, x=25 stops at i=3, so the cell is 2 and m=5 gives m/w=0.5.
	 */
	public double getVoltageInterpolated(int x, int y)
	{
		int i;
		for (i=0;i<=col;i++)
		{
			if (x-(xPos+width*i/col)<0) break;
		}
		int k;
		for (k=0;k<=row;k++)
		{
			if (y-(yPos+height*k/row)<0) break;
		}
		i--;
		k--;
		double v0=getVoltage(i,k); // upper Left
		double v1=getVoltage(i+1,k); // upper Right
		double v3=getVoltage(i,k+1); // lower Left
		double v2=getVoltage(i+1,k+1); // lower Right
		double h=height/(double)row;
		double w=width/(double)col;
		int l=y-(yPos+height*k/row);
		int m=x-(xPos+width*i/col);
		return  ((v2-v3-v1+v0)*(m/w)*(l/h)+(v1-v0)*(m/w)+(v3-v0)*(l/h)+v0);
	}
	
	/**
	 * Starts at 0, so the result is never below 0, and an all-negative grid reports 0.
	 */
	public double getMaxVoltage()
	{
		double maxVoltage=0;
		
		int i=voltage.length;
		while (--i>=0)
		{
			if (voltage[i]>maxVoltage) maxVoltage=voltage[i];
		}
		
		return maxVoltage;
	}
	
	public double getMinVoltage()
	{
		double minVoltage=0;
		
		int i=voltage.length;
		while (--i>=0)
		{
			if (voltage[i]<minVoltage) minVoltage=voltage[i];
		}
		
		return minVoltage;
	}
	
	/**
	 * Sizes both arrays from the current col and row, so this is what resizes storage after
	 * setGrid; row*(col+1)+col+1 equals (row+1)*(col+1).
	 */
	public void resetVoltagePoints()
	{
		voltagePoints=new double[(row+1)*(col+1)];
		int i=voltagePoints.length;
		while (--i>=0) voltagePoints[i]=Double.NaN;
		voltage=new double[row*(col+1)+col+1];
		timeToCalculate=timeToAssamble=timeToDraw=timeToDrawLevelLine=0;
	}
	
	/**
	 * Scans from the right edge and returns the first line nearer to x than the line to its left.
	 * With width 100 and col 10, x=34 returns 3, and a tie at x=35 also returns 3.
	 */
	public int getVoltagePointX(int x)
	{
		for (int i=col+1;--i>=0;)
		{
			// For i=0 the comparison uses the virtual line one step left of the grid; x nearer
			// that line than any grid line gives 0, the nearest point, as x right of it gives col.
			if (Math.abs(xPos+width*i/col-x)<Math.abs(xPos+width*(i-1)/col-x)) return i;
		}
		return 0;
	}	
	
	/**
	 * y is ignored; the overload only mirrors getVoltagePointY's signature.
	 */
	public int getVoltagePointX(int x, int y)
	{
		return getVoltagePointX(x);
	}
	
	/**
	 * Same nearest-line search as getVoltagePointX, applied to rows.
	 */
	public int getVoltagePointY(int y)
	{
		for (int i=row+1;--i>=0;)
		{
			if (Math.abs(yPos+height*i/row-y)<Math.abs(yPos+height*(i-1)/row-y)) return i;
		}
		return 0;
	}
	
	public int getVoltagePointY(int x, int y)
	{
		return getVoltagePointY(y);
	}
	
	public long getTimeToCalculate()
	{
		return timeToCalculate;
	}
	
	public long getTimeToAssamable()
	{
		return timeToAssamble;
	}
	
	public long getTimeToDraw()
	{
		return timeToDraw;
	}
	
	public long getTimeToDrawLevelLine()
	{
		return timeToDrawLevelLine;
	}
	
	public Matrix getSolvedMatrix()
	{
		return solvedMatrix;
	}
	
	public Matrix getUnSolvedMatrix()
	{
		return unSolvedMatrix;
	}
	
	public void setPos(int xPos, int yPos)
	{
		this.xPos=xPos;
		this.yPos=yPos;
		changed=true;
	}
	
	/**
	 * Takes height before width, unlike the constructor.
	 */
	public void setDimension(int height, int width)
	{
		this.height=height;
		this.width=width;
		changed=true;
	}
	
	/**
	 * Does not resize the voltage arrays; resetVoltagePoints does that.
	 */
	public void setGrid(int col, int row)
	{
		this.col=col;
		this.row=row;
		changed=true;
	}
	
	/**
	 * Passing Double.NaN makes the node free again.
	 */
	public void setVoltage(int col, int row, double voltage)
	{
		voltagePoints[row*(this.col+1)+col]=voltage;
		changed=true;
	}
	
	public SimGrid(int xPos, int yPos, int width, int height, int col, int row)
	{
		this.setPos(xPos, yPos);
		this.setDimension(height, width);
		this.setGrid(col, row);
		this.voltagePoints=new double[(row+1)*(col+1)];
		int i=voltagePoints.length;
		while (--i>=0)
		{
			voltagePoints[i]=Double.NaN;

		}
		this.voltage=new double[(row+1)*(col+1)];
		// The setters above set changed, which is cleared here because nothing has been calculated
		// yet.
		changed=false;
		this.calculated=false;
		timeToAssamble=timeToCalculate=timeToDraw=timeToDrawLevelLine=0;
	}
	
	/**
	 * Places one node every 10 pixels, so 400x300 gives 40 columns and 30 rows.
	 */
	public SimGrid(int xPos, int yPos, int width, int height)
	{
		this(xPos, yPos, width, height, width/10, height/10);
	}
	
}
