package br.usp.ime.pictware.application.album.service;

public class ObservadorNumeroAcessoAlbum {
	
	private static ObservadorNumeroAcessoAlbum instance = new ObservadorNumeroAcessoAlbum();
	
	private ObservadorNumeroAcessoAlbum(){}
	
	public static ObservadorNumeroAcessoAlbum getInstance(){
		return instance;
	}
	
	/**
	 * Bloqueia até que o número de acessos do álbum seja diferente do
	 * último valor informado e então retorna o novo valor.
	 */
	public synchronized Long observarNumeroAcessos(Long idAlbum, Long ultimoNumeroAcessos){
		Long novoNumeroAcessos= null;
		
		while(true){
			
			novoNumeroAcessos = ManterAlbumService.getInstance().obterNumAcessosAlbum(idAlbum); 
			
			if(!novoNumeroAcessos.equals(ultimoNumeroAcessos)){
				break;
			}
			
			try{
				wait();
			}catch(InterruptedException e){
				Thread.currentThread().interrupt();
				break;
			}
			
		}
		
		return novoNumeroAcessos;
	}
	
	public synchronized void awake(){
		notifyAll();
	}

}
