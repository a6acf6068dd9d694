package valtevio.karaokemanager.CanaisYoutube;

/**
 * A YouTube channel offered in PesquisarYoutube's spinner, which shows toString(): the name.
 */
public class Canais {

    String id;
    String nome;

    public Canais(String id, String nome) {
        this.id = id;
        this.nome = nome;
    }

    @Override
    public String toString() {
        return nome;
    }
}
