package com.re.coverage.free.hgt;

//Este es el proceso de ensamblar las matrices de alturas, sean 2 ficheros contiguos
//o sean 4 ficheros que forman un cuadrado
public class EnsamblaMultipleHgt
{
	/**
	 * Joins 2 or 4 adjacent height tiles of 1201 by 1201 cells into one matrix, with row 0 at the
	 * north edge and column 0 at the west edge.
	 */
	private double[][] matrizNorte, matrizSur, matrizOeste, matrizEste, matrizNoroeste, matrizNoreste, matrizSuroeste, matrizSureste;
	private double[][] resPosicion, resFinal;
	private Conversor c;
	private int tipo, longitud;
	private ParametrosHgt[] phgt;
	
	public EnsamblaMultipleHgt(ParametrosHgt[] parametros)
	{
		this.phgt=parametros;
		c=new Conversor();
		longitud=phgt.length;	
		resPosicion=new double[longitud][2];
	}
	
	/**
	 * Returns a 1201x2402, 2402x1201 or 2402x2402 matrix, or null when there are not exactly 2 or
	 * 4 tiles. tipo records which shape was built.
	 */
	public double[][] ensamblaMatrices()
	{
		for(int i=0;i<longitud;i++)
		{
			resPosicion[i]=calculaPosicion(phgt[i].getNombreHgt());
		}
		// Tiles are laid edge to edge with no shared row or column, so two tiles give 2402 cells
		// across rather than 2401.
		if(longitud==2)
		{
			
			//hay dos ficheros contiguos, con lo cual tenemos dos posibilidades, o son Norte/Sur o son Este/Oeste
			if(resPosicion[0][0]==resPosicion[1][0]) //misma latitud, estan uno al lado del otro, luego son Este/Oeste
			{
				tipo=2;//tipo lo usaremos para indicar que la matriz resultante se ha generado mediante ensamblado de ficheros Este/Oeste
				resFinal=new double[1201][2402];
				if(resPosicion[0][1]<resPosicion[1][1]) //resPosicion[0] tiene menor longitud que resPosicion[1], por lo que resPosicion[0] es el fichero Oeste
				{
					matrizOeste=phgt[0].getMatrizAlturas();
					matrizEste=phgt[1].getMatrizAlturas();
				}
				else // resPosicion[0] tiene mayor longitud que resPosicion[1], por lo que resPosicion[0] es el fichero Este
				{
					matrizOeste=phgt[1].getMatrizAlturas();
					matrizEste=phgt[0].getMatrizAlturas();
				}
				for(int i=0;i<1201;i++)
				{
					for(int j=0;j<2402;j++)
					{
						if(j<1201)//esta parte de la matriz es la del Oeste
						{
							resFinal[i][j]=matrizOeste[i][j];
						}
						else //esta parte es la del Este
						{
							resFinal[i][j]=matrizEste[i][j-1201]; // la parte de la matriz Este ocupará un rango de 1201 a 2401
						}
					}
				}
			}
			else
			{
				tipo=1;//tipo indica que la matriz resultante se ha generado mediante ensamblado de ficheros Norte/Sur
				resFinal=new double[2402][1201];
				//distinta latitud, luego un fichero esta encima del otro: son Norte/Sur
				if(resPosicion[0][0]>resPosicion[1][0]) //si resPosicion[0] tiene mayor latitud que resPosicion[1], resPosicion[0] es el Norte
				{
					matrizNorte=phgt[0].getMatrizAlturas();
					matrizSur=phgt[1].getMatrizAlturas();
				}
				else //resPosicion[0] es el Sur, resPosicion[1] entonces es el Norte
				{
					matrizNorte=phgt[1].getMatrizAlturas();
					matrizSur=phgt[0].getMatrizAlturas();
				}
				for(int i=0;i<2402;i++)
				{
					for(int j=0;j<1201;j++)
					{
						if(i<1201)//esta parte de la matriz es la del Norte
						{
							resFinal[i][j]=matrizNorte[i][j];
						}
						else //la parte de la matriz es la del sur
						{
							resFinal[i][j]=matrizSur[i-1201][j]; // la parte de la matriz sur ocupará un rango de filas de 1201 a 2401
						}
						
					}
				}
			}
		}
		else if(longitud==4)
		{
			tipo=3;
			resFinal=new double[2402][2402];
			//cogemos el fichero Noroeste, y vemos quienes son los demás
			double masNorte=resPosicion[0][0];
			double masOeste=resPosicion[0][1];
			int narch = 0;
			// A tile replaces the current candidate only if it is at least as far north and at
			// least as far west. In a full 2x2 square the search therefore ends on the northwest
			// tile.
			for(int i=1;i<longitud;i++)//cogemos el fichero que este más al norte y más al oeste, eso será el Noroeste.
			{
				if(resPosicion[i][0]>=masNorte && resPosicion[i][1]<=masOeste)
				{
					masNorte=resPosicion[i][0];
					masOeste=resPosicion[i][1];
					narch=i;
				}
			}
			//hemos encontrado en Noroeste, es el fichero de posición narch
			matrizNoroeste=phgt[narch].getMatrizAlturas();
			
			//ahora (norte, oeste+1)=noreste, (norte-1, oeste)=suroeste, (norte-1, oeste+1)=sureste
			for(int i=0;i<longitud;i++) // el fichero narch es el noroeste, ya lo nombramos. Con lo cual no se debe cumplir para él, como es lógico.
			{
				if(i!=narch)
				{
					// The exact equality tests work because calculaPosicion yields whole degrees.
					// A tile that is not exactly one degree east, south or southeast of the
					// northwest one fills no quadrant.
					if(resPosicion[i][0]==masNorte && resPosicion[i][1]==masOeste+1)//noreste
					{
						matrizNoreste=phgt[i].getMatrizAlturas();
					}
					else if(resPosicion[i][0]==masNorte-1 && resPosicion[i][1]==masOeste)//suroeste
					{
						matrizSuroeste=phgt[i].getMatrizAlturas();
					}
					else if(resPosicion[i][0]==masNorte-1 && resPosicion[i][1]==masOeste+1)//sureste
					{
						matrizSureste=phgt[i].getMatrizAlturas();
					}
				}
			}
			//la matriz resultado se compone de las matrices noroeste, noreste, suroeste y sureste
			for(int i=0;i<2402;i++)
			{
				for(int j=0;j<2402;j++)
				{
					if(i>=1201)//estamos en una de las matrices de abajo (SO, SE)
					{
						if(j>=1201)//estamos en matriz sureste
						{
							resFinal[i][j]=matrizSureste[i-1201][j-1201];
						}
						else //estamos en matriz suroeste
						{
							resFinal[i][j]=matrizSuroeste[i-1201][j];
						}
					}
					else //estamos en una de las matrices de arriba (NO, NE)
					{
						if(j>=1201)//estamos en matriz noreste
						{
							resFinal[i][j]=matrizNoreste[i][j-1201];
						}
						else //estamos en matriz noroeste
						{
							resFinal[i][j]=matrizNoroeste[i][j];
						}
					}
				}
			}
		}
		else
		{
			// tipo keeps its previous value here.
			return null;
		}
		return resFinal;
	}
	
	/**
	 * Reads a name such as "S12W077": hemisphere letter, two latitude digits, E/W letter, three
	 * longitude digits. That example gives {-12, -77}. Any letter other than S or W counts as
	 * positive. Names shorter than seven characters, or with non-digits in those places, throw.
	 */
	public double[] calculaPosicion(String cadena)
	{
		double latitudGrados=0,longitudGrados=0;
		double[] resultado=new double[2];
		c=new Conversor();
		
		String latitud = ""+ cadena.charAt(0);
		String latGrados = ""+cadena.charAt(1)+cadena.charAt(2);
		String longitud = ""+cadena.charAt(3);
		String lonGrados = ""+cadena.charAt(4)+cadena.charAt(5)+cadena.charAt(6);
		if(latitud.equals("S"))
		{
			latitudGrados=Double.parseDouble(latGrados)*(-1);
		}
		else
		{
			latitudGrados=Double.parseDouble(latGrados);
		}
		if(longitud.equals("W"))
		{
			longitudGrados=Double.parseDouble(lonGrados)*(-1);
		}
		else
		{
			longitudGrados=Double.parseDouble(lonGrados);
		}
		resultado[0]=latitudGrados;
		resultado[1]=longitudGrados;
		return resultado;
	}
	/**
	 * Returns 1 for north/south, 2 for east/west and 3 for a 2x2 square. It is 0 before the first
	 * assembly.
	 */
	public int getTipo()
	{
		return tipo;
	}
}
