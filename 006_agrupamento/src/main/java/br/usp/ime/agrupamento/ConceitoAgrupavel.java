package br.usp.ime.agrupamento;

/**
 * Conceito que pode ser usado em um processo de agrupamento.
 */
public class ConceitoAgrupavel {

	/**
	 * There is no equals override, so concepts compare by identity, which the tests' contains and
	 * assertEquals rely on.
	 */
	private Object identificadorDoConceito; // utilizado para rastrear o conceito
	private double[] vetorDePropriedades;
	
	/**
	 * Cria o conceito Agrupavel com o seu identificador e um vetor de n propriedades.
	 */
	public ConceitoAgrupavel(Object identificadorDoConceito, double[] vetorDePropriedades){
		this.identificadorDoConceito = identificadorDoConceito;
		// The array is kept by reference. Later changes by the caller alter the vector used in
		// grouping, but averages already cached in GrupoHierarquico keep the old values.
		this.vetorDePropriedades = vetorDePropriedades;
	}

	public Object getIdentificadorDoConceito() {
		return identificadorDoConceito;
	}

	public void setIdentificadorDoConceito(Object identificadorDoConceito) {
		this.identificadorDoConceito = identificadorDoConceito;
	}

	public double[] getVetorDePropriedades() {
		return vetorDePropriedades;
	}

	public void setVetorDePropriedades(double[] vetorDePropriedades) {
		this.vetorDePropriedades = vetorDePropriedades;
	}
	
	@Override
	public String toString(){
		return "[Conceito: "+identificadorDoConceito+" - Vetor:"+toString(vetorDePropriedades)+"]";
	}
	
	/**
	 * An empty vector yields "[]". Values are joined by commas without spaces, e.g. [0.0,1.0].
	 */
	private String toString(double[] vetorDePropriedades) {
		
		String string = "";
		for(int i=0; i<vetorDePropriedades.length; i++){
			if(i==0){			
				string = string + vetorDePropriedades[i];
			}else{
				string = string + ","+vetorDePropriedades[i];
			}
		}
		
		return "["+string+"]";
	}
	
}
