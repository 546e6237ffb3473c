package com.calrotec.flyingfeet.etc;

import com.calrotec.flyingfeet.model.Article;
import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.CombinatDAO;
import com.calrotec.flyingfeet.model.CombinatTiquet;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.Tiquet;

import java.util.List;

/**
 * Conversió dels combinats d'un detall de tiquet a una trama de text i recuperació a partir de
 * la trama.
 * 
 * La trama es composa de grups de valors entre claudàtors, un grup per cada nivell de combinat.
 * Cada grup conté els id de detall dels combinats d'aquell nivell separats per comes, per
 * exemple: [94][97,111,109][99,118]
 */
public class SerialitzadorCombinats
{
    
    /**
     * This is parser state shared by deserialitzar and its helpers, so one instance cannot parse
     * two frames at once.
     */
    private String trama;
    private int lTrama, pTrama;
    private List<CombinatTiquet> combinatsDetallTiquet;
    private String text;

    /**
     * Crea una trama de text de la definició d'un combinat a partir d'un detall detallTiquet
     * 
     * @param detallTiquet
     *            el detall detallTiquet
     * @return la trama, o una cadena buida si no te combinats
     */
    public String serialitzar( DetallTiquet detallTiquet )
    {
        Integer actual;
        int n;
        // Conté el resultat, la trama de text.
        String res = "";
        // Recuperem els combinats del detallTiquet a partir del seu id.
        CombinatDAO combinatDAO = new CombinatDAO( );
        /* Dessem el nivell anterior */
        actual = -1;
        /*
         * Si te Combinats, l'iterem i creem la trama.
         */
        if ( detallTiquet.getId( ) != null )
        {
            combinatsDetallTiquet = new CombinatTiquetDAO( ).list( detallTiquet.getId( ) );
            if ( combinatsDetallTiquet.size( ) != 0 )
            {
                // n is 1 at the start of a group and 0 after an id, so commas appear only between
                // ids of the same group.
                n = 1;
                for ( CombinatTiquet combinatDetallTiquet : combinatsDetallTiquet )
                {
                    /* Busquem un element a la taula auxiliar per el id */
                    Combinat combinat = combinatDAO.find( combinatDetallTiquet.getIdCombinat( ) );
                    /*
                     * Si el nivell del combinat es diferent de l'anterior, acabem una
                     * sequencia de combinats i en comencem una altre
                     */
                    if ( actual != combinat.getNivell( ) )
                    {
                        // actual is -1 until the first combinat, so only the first group opens
                        // with a bare '['. Each later level change closes the current group and
                        // opens another. Levels are grouped only while they are consecutive in the
                        // list. For example, levels 1,2,2 with detail ids 94,97,111 give
                        // [94][97,111].
                        if ( actual == -1 )
                        {
                            res = res + "[";
                        }
                        else
                        {
                            res = res + "][";
                        }
                        actual = combinat.getNivell( );
                        n = 1;
                    }
                    /* Afegim el id del item */
                    if ( n == 0 )
                    {
                        res = res + ",";
                    }
                    res = res + combinat.getIdDetall( ).toString( );
                    
                    n = 0;
                    
                }
                /* Tanquem l'ultima sequencia */
                res = res + "]";
            }
        }
        // The result is empty, without brackets, when the detall has no id or no combinats.
        return res;
    }
    
    /**
     * Recuperem de la trama de text l'assignació dels combinats del detall, els desem i
     * actualitzem la descripció del detall.
     * 
     * @param trama
     *            la trama amb els id de detall dels combinats
     */
    public void deserialitzar( String trama, Tiquet tiquet, DetallTiquet detallTiquetActual )
    {
        CombinatTiquet combinatDetallTiquet;
        Combinat combinat;
        
        this.trama = trama;
        this.lTrama = trama.length( );
        this.pTrama = 0;
        
        // Actualitzem els paràmetres
        CombinatTiquetDAO combinatDetallTiquetDAO = new CombinatTiquetDAO( );
        CombinatDAO combinatDAO = new CombinatDAO( );
        
        // Esborrem els anteriors
        combinatDetallTiquetDAO.deleteIdDetallTiquet( detallTiquetActual.getId( ) );
        
        // The previous combinats are already deleted, so a frame with no ids leaves none. The
        // description is then reset to the bare article description.
        String descripcioCombinats = "";
        // partim la trama en articles combinats i els obtenim
        while ( next( ) )
        {
            // Recuperem cada part de la trama, pel cada id rebut obtenim un combinat amb el seus
            // atributs i creem un detall combinat pel item de detallTiquet
            while ( text( ) )
            {
                // obtenim el combinat
                combinat = combinatDAO.findIdDetall( this.text );
                // An unknown detail id is skipped; text() has already moved past it.
                if ( combinat == null )
                {
                    continue;
                }
                /* Ok, tenim el combinat, construïm el detall */
                combinatDetallTiquet = new CombinatTiquet( );
                /* Carreguem el id del tiquet */
                combinatDetallTiquet.setIdTiquet( detallTiquetActual.getIdTiquet( ) );
                /* Carreguem el id detallTiquet */
                combinatDetallTiquet.setIdDetallTiquet( detallTiquetActual.getId( ) );
                /* Carreguem el id combinat */
                combinatDetallTiquet.setIdCombinat( combinat.getId( ) );
                /* Marquem el combinat */
                combinatDetallTiquet.setSeleccionat( true );
                /* Afegim el preu */
                combinatDetallTiquet.setVariacioPreu( combinat.getVariacioPreu( Article
                        .getTarifa( tiquet ) ) );
                /* afegim */
                combinatDetallTiquetDAO.persist( combinatDetallTiquet );
                /* Afegim la descripcio si no es automàtic */
                if ( !combinat.getAutomatic( ).equals( "S" )
                        && !combinat.getArticleAutomatic( ).equals( "S" ) )
                {
                    // Each non-automatic combinat appends ", " and its article description, so
                    // "Pa" becomes "Pa, Formatge".
                    descripcioCombinats = descripcioCombinats + ", "
                            + combinat.getDescripcioArticle( );
                }
            }
        }
        /* Ara actualitzem el detallTiquet base , afegint el camp descripció amb els combinats */
        detallTiquetActual.setDescripcio( detallTiquetActual.getArticle( ).getDescripcio( )
                + descripcioCombinats );
        
        new DetallTiquetDAO( ).persist( tiquet, detallTiquetActual, false, false, "", "",
                null, 0, 0 );
        
    }
    
    private boolean next( )
    {
        // Moves to just after the next '['. Anything before it, including a ']' left by text(), is
        // skipped.
        int i = this.trama.indexOf( '[', this.pTrama );
        if ( i != -1 )
        {
            this.pTrama = i + 1;
            return true;
        }
        return false;
        
    }
    
    private boolean text( )
    {
        int i;
        String aux = "";
        // Leading spaces, tabs and commas are skipped, and the id runs up to the next ',' or ']'
        // or the end of the frame. The ']' is not consumed, so at the end of a group this returns
        // false and next() jumps to the following '['. Spaces inside an id are kept.
        while ( this.pTrama < this.lTrama
                && (this.trama.charAt( this.pTrama ) == ' '
                        || this.trama.charAt( this.pTrama ) == '\t' || this.trama
                            .charAt( this.pTrama ) == ',') )
        {
            this.pTrama++;
        }
        for ( i = this.pTrama; i < this.lTrama; i++ )
        {
            if ( this.trama.charAt( pTrama ) == ',' || this.trama.charAt( this.pTrama ) == ']' )
            {
                break;
            }
            aux = aux + this.trama.charAt( this.pTrama );
            this.pTrama++;
        }
        
        if ( aux.length( ) > 0 )
        {
            this.text = aux;
            return true;
        }
        else
        {
            this.text = "";
            return false;
        }
    }
    
}
