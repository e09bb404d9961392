/*
 * Photo domain object. Caption, id, access count and comments are held directly, while the file
 * bytes, name, size and type are forwarded to a DetalheFoto built in the constructor. Because
 * those accessors read and write the DetalheFoto, getDetalheFoto exposes the same values.
 */
package br.usp.ime.pictware.business.album.bo;

import java.util.ArrayList;
import java.util.List;

public class Foto
{
    private Long id;

    private String legenda; 

    /**
     * Starts as null. foiAcessada needs it to be set first; ManterAlbumService sets it to 0.
     */
    private Long numeroAcessos;
    
    /**
     * Package-private, so classes in this package can reach it directly and not only through the
     * accessors.
     */
    DetalheFoto detalheFoto;

    /**
     * Starts empty. The setter can replace it with any list, including null.
     */
    private List<Comentario> listaComentarios = new ArrayList<Comentario>();

    public Foto() {
        detalheFoto = new DetalheFoto();
    }

    public List<Comentario> getListaComentarios() {
        return listaComentarios;
    }

    public void setListaComentarios(List<Comentario> listaComentarios) {
        this.listaComentarios = listaComentarios;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLegenda() {
        return legenda;
    }

    public void setLegenda(String legenda) {
        this.legenda = legenda;
    }

    public Long getNumeroAcessos() {
        return numeroAcessos;
    }

    public void setNumeroAcessos(Long numeroAcessos) {
        this.numeroAcessos = numeroAcessos;
    }

    public byte[] getBytesArquivo() {
        return detalheFoto.getBytesArquivo();
    }

    public void setBytesArquivo(byte[] dados) {
        detalheFoto.setBytesArquivo(dados);
    }

    public String getNomeArquivo() {
        return detalheFoto.getNomeArquivo();
    }

    public void setNomeArquivo(String nomeArquivo) {
        detalheFoto.setNomeArquivo(nomeArquivo);
    }

    public Long getTamanhoArquivo() {
        return detalheFoto.getTamanhoArquivo();
    }

    public void setTamanhoArquivo(Long tamanhoArquivo) {
        detalheFoto.setTamanhoArquivo(tamanhoArquivo);
    }

    public String getTipoArquivo() {
        return detalheFoto.getTipoArquivo();
    }

    public void setTipoArquivo(String tipoArquivo) {
        detalheFoto.setTipoArquivo(tipoArquivo);
    }
    
    /**
     * Example: a count of 4 becomes 5. A null count throws NullPointerException when unboxed.
     */
    public void foiAcessada() {
        numeroAcessos = numeroAcessos + 1l;
    }

    public DetalheFoto getDetalheFoto() {
        return detalheFoto;
    }
}
