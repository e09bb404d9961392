/*
 * Lists the available filter classes and name constants; main prints the list size, then each
 * class's simple name.
 */
package br.usp.ime.klava.tfs.filtros;

import java.util.ArrayList;

public class Filtros 
{
	public static final String NENHUM = "Nenhum";
	public static final String GRADIENTE_MORFOLOGICO = "Gradiente morfológico";
	
	/**
	 * Builds a new list on each call and returns Class objects, not filter instances.
	 */
	public static ArrayList<Class> getFiltros ()
	{
		ArrayList<Class> filtros = new ArrayList<Class> ();
		filtros.add (GradienteMorfologico.class);
		return filtros;
	}
	
	public static void main (String[] args)
	{
		ArrayList<Class> filtros = getFiltros ();		
		System.out.println (filtros.size () + " filtros encontrados:");
		for (Class filtro : filtros)
		{
			System.out.println (filtro.getSimpleName ());
		}
	}
}
