/*
 * Holds one song's code, title, artist, start value, search text and extra info, with getters and
 * setters. toString joins code, title and artist with spaces and adds the start value only when
 * ListaDeMusicas reports KMINICIO as ComInicio; toStringSearch returns the search text as stored.
 */
package valtevio.karaokemanager;

public class Subject {
    String codigo = null;
    String musica = null;
    String artista = null;
    String inicio = null;
    String search = null;
    String informacaoadicional = null;
    /**
     * The arguments map, in order, to codigo, musica, artista, inicio, search and
     * informacaoadicional.
     */
    public Subject(String Scodigo,String Smusica,String Sartista,String SInicio, String SSearch,String SInformacaoAdicional){
        codigo = Scodigo;
        musica = Smusica;
        artista = Sartista;
        inicio = SInicio;
        search = SSearch;
        informacaoadicional = SInformacaoAdicional;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getMusica() {
        return musica;
    }

    public void setMusica(String musica) {
        this.musica = musica;
    }

    public String getArtista() {
        return artista;
    }

    public void setArtista(String artista) {
        this.artista = artista;
    }

    public String getInicio() {
        return inicio;
    }

    public void setInicio(String inicio) {
        this.inicio = inicio;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public String getInformacaoadicional() {
        return informacaoadicional;
    }

    public void setInformacaoadicional(String informacaoadicional) {
        this.informacaoadicional = informacaoadicional;
    }

    /**
     * A new ListaDeMusicas is built on each call just to read KMINICIO. With codigo "12", musica
     * "Song", artista "Band" and inicio "0:30", ComInicio gives "12 Song Band 0:30" and any other
     * value gives "12 Song Band"; a null field prints as "null".
     */
    public String toString() {
        String temp;
        ListaDeMusicas listaInicio = new ListaDeMusicas();
        if (listaInicio.KMINICIO.equals("ComInicio")) {
            temp = this.codigo + " " + this.musica + " " + this.artista + " " + this.inicio;
        } else {
            temp = this.codigo + " " + this.musica + " " + this.artista;
        }
        return temp;
    }
    /**
     * Returns the search field unchanged, so it is null unless it was set.
     */
    public String toStringSearch() {
        return this.search;
    }


}
