/*
 * Adapts a list of Subject songs to list rows and narrows them by a typed search term. Two lists
 * of songs are kept. ListaDeMusica stays complete and is the source for every search, while
 * ListaDeMusicaTemp holds the current matches that getView draws. SubjectDataFilter computes the
 * matches from the full list, then publishResults swaps them in and rebuilds the ArrayAdapter's
 * own items, so positions used by getView and by getItem stay in step.
 */
package valtevio.karaokemanager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.text.Normalizer;
import java.util.ArrayList;

public class ListAdapter extends ArrayAdapter<Subject> {
    /**
     * Shared by all getView calls; each call overwrites it with the holder of the row being bound,
     * so it keeps no per-row state between calls.
     */
    ViewHolder holder = null;

    public SubjectDataFilter subjectDataFilter;

    /**
     * Rows currently shown; getView indexes it by position, and publishResults reassigns it after
     * each search.
     */
    public ArrayList<Subject> ListaDeMusicaTemp = new ArrayList<Subject>();
    /**
     * Complete song list; after construction it is only read here, so clearing a search brings
     * every song back.
     */
    public ArrayList<Subject> ListaDeMusica;

    public ListAdapter(Context context, int resource, ArrayList<Subject> SubjectList) {
        super(context, resource, SubjectList);
        // Copy SubjectList into the displayed list and the full list
        ListaDeMusicaTemp.addAll(SubjectList);
        ListaDeMusica = new ArrayList<Subject>();
        ListaDeMusica.addAll(SubjectList);
    }

    @Override
    public Filter getFilter() {
        if (subjectDataFilter == null){
            subjectDataFilter = new SubjectDataFilter();
        }

        return subjectDataFilter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Only a new row is inflated and searched for its TextViews; a recycled convertView brings
        // its ViewHolder back through its tag.
        if (convertView == null) {
            LayoutInflater layoutInflater = (LayoutInflater)getContext().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            convertView = layoutInflater.inflate(R.layout.custom_layout, null);

            // Locate the TextViews in custom_layout.xml
            holder = new ViewHolder();
            holder.codigo = (TextView) convertView.findViewById(R.id.codigo);
            holder.musica = (TextView) convertView.findViewById(R.id.musica);
            holder.artista = (TextView) convertView.findViewById(R.id.artista);
            holder.inicio = (TextView) convertView.findViewById(R.id.inicio);
            convertView.setTag(holder);
        } else {
            // view already defined, retrieve view holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Get the song shown at this position.
        Subject subject = ListaDeMusicaTemp.get(position);

        // Set code, song, artist and start into the TextViews.
        holder.codigo.setText(subject.getCodigo());
        holder.musica.setText(subject.getMusica());
        holder.artista.setText(subject.getArtista());
        holder.inicio.setText(subject.getInicio());

        // Return the view to be displayed.
        return convertView;
    }

    public class ViewHolder {
        TextView codigo;
        TextView musica;
        TextView artista;
        TextView inicio;
    }

    private class SubjectDataFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lower case and strip accents from the search term
            constraint = Normalizer.normalize(constraint.toString().toLowerCase(), Normalizer.Form.NFD)
                    .replaceAll("[^\\p{ASCII}]", "");
            FilterResults filterResults = new FilterResults();

            // An empty term, such as a cleared search box, returns the whole list; otherwise a
            // term like "Canção", already reduced to "cancao", keeps each song whose lowercased
            // search text contains it.
            if (constraint != null && constraint.toString().length() > 0) {
                ArrayList<Subject> ListaFiltrada = new ArrayList<Subject>();

                // Iterates the full list, not the current matches, so deleting characters from a
                // term finds songs that a longer term excluded.
                for (int i = 0, l = ListaDeMusica.size(); i < l; i++) {
                    Subject subject = ListaDeMusica.get(i);

                    String strLinha;

                    strLinha = subject.toStringSearch().toLowerCase();

                    if (strLinha.contains(constraint)){
                        ListaFiltrada.add(subject);
                    }
                }

                filterResults.count = ListaFiltrada.size();
                filterResults.values = ListaFiltrada;
            } else {
                // add all objects
                synchronized (this) {
                    // The full list itself is published, not a copy, so ListaDeMusicaTemp then
                    // refers to the same list as ListaDeMusica.
                    filterResults.values = ListaDeMusica;
                    filterResults.count = ListaDeMusica.size();
                }
            }
            return filterResults;
        }

        // Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ListaDeMusicaTemp = (ArrayList<Subject>) results.values;
            notifyDataSetChanged();
            // clear and add rebuild the ArrayAdapter's own items from the matches, so getItem and
            // getCount give the same songs, in the same order, that getView draws from
            // ListaDeMusicaTemp.
            clear();
            for(int i = 0, l = ListaDeMusicaTemp.size(); i < l; i++)
                add(ListaDeMusicaTemp.get(i));

            notifyDataSetInvalidated();
        }
    }
}
