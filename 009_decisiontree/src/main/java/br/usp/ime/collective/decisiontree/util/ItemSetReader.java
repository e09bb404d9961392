package br.usp.ime.collective.decisiontree.util;

import br.usp.ime.collective.decisiontree.Item;
import br.usp.ime.collective.decisiontree.ItemSet;
import br.usp.ime.collective.decisiontree.util.exception.FileFormatException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Lê um ItemSet de um texto. Formato: a primeira linha traz os nomes dos atributos
 * separados por vírgula; cada linha seguinte é um item com um valor por atributo, na
 * mesma ordem. Valores numéricos são lidos como Double, os demais como String. Linhas
 * em branco após o cabeçalho são ignoradas.
 * <pre>
 * hair,feathers,legs,type
 * 1,0,4,mammal
 * 0,1,2,bird
 * </pre>
 */
public class ItemSetReader
{
	/**
	 * Lê o conjunto de itens.
	 * 
	 * @param reader origem do texto.
	 * @throws IOException caso haja erro de leitura.
	 * @throws FileFormatException caso falte o cabeçalho ou uma linha não tenha um valor por atributo.
	 * @return ItemSet com os itens lidos.
	 */
	public static ItemSet read(Reader reader) throws IOException, FileFormatException
	{
		BufferedReader in = new BufferedReader(reader);

		String line = in.readLine();
		int lineNumber = 1;
		if (line == null || line.trim().isEmpty())
		{
			throw new FileFormatException("Missing header line with the attribute names");
		}

		String[] attributeNames = line.split(",", -1);
		for (int i = 0; i < attributeNames.length; i++)
		{
			attributeNames[i] = attributeNames[i].trim();
		}
		ItemSet itemSet = new ItemSet(attributeNames);

		while ((line = in.readLine()) != null)
		{
			lineNumber++;
			if (line.trim().isEmpty())
			{
				continue;
			}
			String[] fields = line.split(",", -1);
			if (fields.length != attributeNames.length)
			{
				throw new FileFormatException("Line " + lineNumber + ": " + fields.length
						+ " values for " + attributeNames.length + " attributes");
			}
			Object[] values = new Object[fields.length];
			for (int i = 0; i < fields.length; i++)
			{
				values[i] = parse(fields[i].trim());
			}
			itemSet.add(new Item(values));
		}
		return itemSet;
	}

	private static Object parse(String field)
	{
		try
		{
			return Double.valueOf(field);
		}
		catch (NumberFormatException e)
		{
			return field;
		}
	}
}
