/*
 * Holds a height matrix, a name and four int bounds for the start and end rows and columns, each
 * read and written only through its own getter and setter, with no checks between them.
 */
package com.re.coverage.free.hgt;

public class ParametrosHgt 
{
	
	
	private double[][] matrizAlturas;
	private String nombreHgt;
	
	/**
	 * Each bound is 0 until its setter is called.
	 */
	private int filaInicio, filaFin, colInicio, colFin;
	
	
	
	//getters y setters
	
	public double[][] getMatrizAlturas() 
	{
		return matrizAlturas;
	}
	
	
	public void setMatrizAlturas(double[][] matrizAlturas) 
	{
		// Stores the array reference itself, not a copy, so later edits by the caller show through
		// getMatrizAlturas.
		this.matrizAlturas = matrizAlturas;
	}


	
	
	public int getColFin() 
	{
		return colFin;
	}
	
	
	public void setColFin(int colFin) 
	{
		this.colFin = colFin;
	}


	public int getColInicio() 
	{
		return colInicio;
	}
	
	
	public void setColInicio(int colInicio) 
	{
		this.colInicio = colInicio;
	}


	public int getFilaFin() 
	{
		return filaFin;
	}
	
	
	public void setFilaFin(int filaFin) 
	{
		this.filaFin = filaFin;
	}


	public int getFilaInicio() 
	{
		return filaInicio;
	}
	
	
	public void setFilaInicio(int filaInicio) 
	{
		this.filaInicio = filaInicio;
	}


	public String getNombreHgt() 
	{
		return nombreHgt;
	}
	
	
	public void setNombreHgt(String nombreHgt) 
	{
		this.nombreHgt = nombreHgt;
	}
	
	
}
