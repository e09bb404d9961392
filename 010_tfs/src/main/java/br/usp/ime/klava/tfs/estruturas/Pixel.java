/*
 * Holds one pixel's gray level and x, y position, plus watershed state read and written through
 * plain accessors: a basin label, a watershed-line flag and a permanent flag.
 */
package br.usp.ime.klava.tfs.estruturas;

public class Pixel
{
	private boolean permanente;

	private boolean linhaDeWatershed;

	/**
	 * Only rotuloBacia has a setter among these, so gray level and coordinates stay fixed once
	 * constructed.
	 */
	private int rotuloBacia, nivelDeCinza, x, y;
	
	public Pixel (int nivelDeCinza, int x, int y)
	{
		this.nivelDeCinza = nivelDeCinza;
		this.x = x;
		this.y = y;
		linhaDeWatershed = false;
		rotuloBacia = 0;
		permanente = false;
	}

	public boolean isLinhaDeWatershed ()
	{
		return linhaDeWatershed;
	}

	public void setLinhaDeWatershed (boolean linhaDeWatershed)
	{
		this.linhaDeWatershed = linhaDeWatershed;
	}

	public int getNivelDeCinza ()
	{
		return nivelDeCinza;
	}

	public boolean isPermanente ()
	{
		return permanente;
	}

	public void setPermanente (boolean permanente)
	{
		this.permanente = permanente;
	}

	public int getRotuloBacia ()
	{
		return rotuloBacia;
	}

	public void setRotuloBacia (int rotuloBacia)
	{
		this.rotuloBacia = rotuloBacia;
	}

	public int getX ()
	{
		return x;
	}

	public int getY ()
	{
		return y;
	}
}
