package br.usp.ime.klava.tfs.estruturas;

import java.util.ArrayList;

/**
 * Bucket queue with one list per gray level 0..255. Lower levels come out first, and pixels of the
 * same level come out in insertion order.
 */
public class FilaDePrioridadeDePixels
{
	private int numPixels = 0;
	private ArrayList<ArrayList<Pixel>> listas;
	
	public FilaDePrioridadeDePixels ()
	{
		listas = new ArrayList<ArrayList<Pixel>> ();
		for (int i = 0; i < 256; i++)			// para todos os tons de cinza...
		{
			listas.add (new ArrayList<Pixel> ());	// arrayList de pixels daquele tom
		}
	}
	
	public Pixel remove ()
	{
		// obtendo o primeiro pixel da maior prioridade
		for (int i = 0; i < 256; i++)
		{
			if (!listas.get (i).isEmpty ())
			{
				numPixels--;
				return listas.get (i).remove (0);
			}
		}	
		// caso não haja pixels restantes, retorna nulo
		return null;
	}
	
	public void insere (Pixel pixel, int prioridade)
	{
		numPixels++;
		// prioridade must lie in 0..255, or get throws IndexOutOfBoundsException. Appending at the
		// end keeps each level first-in, first-out.
		listas.get(prioridade).add (listas.get(prioridade).size (), pixel);
	}
	
	public boolean isVazia ()
	{
		if (numPixels == 0)
			return true;
		else
			return false;
	}
}
