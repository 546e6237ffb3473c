package com.calrotec.flyingfeet.etc;

import com.calrotec.flyingfeet.model.Complement;
import com.calrotec.flyingfeet.model.ComplementDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallComplement;
import com.calrotec.flyingfeet.model.DetallComplementDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;

import java.util.Iterator;
import java.util.List;

/**
 * Conversió de complements a trames de dades i recuperació a partir de la trama.
 * 
 * La trama comença amb l'id de gestió del detall, seguit d'un grup entre claudàtors per cada
 * complement:
 * [id,S] o [id,N] per als complements booleans (B),
 * [id,idDetall] per als complements de llista (L),
 * [id,idDetall1,idDetall2,...] per als complements de llista múltiple (M),
 * [id,longitud,text] per als complements de text (T).
 */
public class SerialitzadorComplements
{
    
    /**
     * This is parser state shared by deserialitzar and its helpers, so one instance cannot parse
     * two frames at once.
     */
    private String trama;
    private int lTrama, pTrama;
    private List<ComplementTiquet> complementsDetallTiquet;
    private Integer numero;
    private String text;

    /**
     * Crea una trama de text de la definició d'un complement a partir d'un detall detallTiquet
     * 
     * @param detallTiquet
     *            El detall detallTiquet
     * @return trama la trama dels complements, o una cadena buida si no en te
     */
    public String serialitzar( DetallTiquet detallTiquet )
    {
        
        String res = "";
        // Recuperem els complements del detallTiquet a partir del seu id.
        ComplementDAO complementDAO = new ComplementDAO( );
        
        // Si te complements, l'iterem i creem la trama.
        Integer idComplementAnterior = -1;
        
        if ( detallTiquet.getId( ) != null )
        {
            
            // Rows are written in list order, so ids of one M complement merge into a single group
            // only while they are consecutive.
            complementsDetallTiquet = new ComplementTiquetDAO( ).list2( detallTiquet.getId( ) );
            
            // The frame starts with idGestio, but on reading it is skipped because next() jumps
            // straight to the first '['.
            if ( complementsDetallTiquet.size( ) != 0 )
            {
                
                // inicialitzem la trama amb el id
                res = res + detallTiquet.getIdGestio( ).toString( );
                
                // per cada complement ...
                for ( ComplementTiquet complementTiquet : complementsDetallTiquet )
                {
                    
                    Complement complement = complementDAO
                            .find( complementTiquet.getIdComplement( ) );
                    
                    // An M group stays open across rows, so any non-M row closes it before writing
                    // its own group.
                    if ( idComplementAnterior != -1 && !"M".equals( complement.getTipus( ) ) )
                    {
                        res = res + "]";
                        idComplementAnterior = -1;
                        
                    }
                    
                    // T texts carry their length so the reader takes exactly that many characters,
                    // which lets the text contain commas or brackets. For example, id 5 with text
                    // "Sense sal" gives [5,9,Sense sal].
                    if ( complementTiquet.isEstat( ) && "T".equals( complement.getTipus( ) ) )
                    {
                        
                        res = res + "[";
                        res = res + complementTiquet.getIdComplement( ).toString( ) + ","
                                + String.valueOf( complementTiquet.getTextComplement( ).length( ) )
                                + "," + complementTiquet.getTextComplement( );
                        res = res + "]";
                        
                    }
                    else if ( "B".equals( complement.getTipus( ) ) )
                    {
                        
                        // B is written whether or not it is selected, as S or N, for example
                        // [7,N]. The other types are written only when selected.
                        res = res + "[";
                        res = res + complementTiquet.getIdComplement( ).toString( ) + ",";
                        
                        if ( complementTiquet.isEstat( ) )
                        {
                            res = res + "S";
                        }
                        else
                        {
                            res = res + "N";
                        }
                        
                        res = res + "]";
                        
                    }
                    else if ( complementTiquet.isEstat( ) && "L".equals( complement.getTipus( ) ) )
                    {
                        res = res + "[";
                        res = res + complementTiquet.getIdComplement( ).toString( ) + ","
                                + complementTiquet.getIdDetallComplement( ).toString( );
                        res = res + "]";
                    }
                    else if ( complementTiquet.isEstat( ) && "M".equals( complement.getTipus( ) ) )
                    {
                        
                        // A different M complement id closes the open group and opens a new one,
                        // while a repeated id only appends ",idDetall". For example, complement 8
                        // with details 31 and 32 gives [8,31,32].
                        if ( !idComplementAnterior.equals( complementTiquet.getIdComplement( ) ) )
                        {
                            
                            if ( idComplementAnterior != -1 )
                            {
                                res = res + "]";
                            }
                            
                            res = res + "[";
                            res = res + complementTiquet.getIdComplement( ).toString( );
                            idComplementAnterior = complementTiquet.getIdComplement( );
                            
                        }
                        
                        res = res + "," + complementTiquet.getIdDetallComplement( ).toString( );
                        
                    }
                }
                
                // This closes an M group still open after the last row.
                if ( idComplementAnterior != -1 )
                {
                    res = res + "]";
                }
                
            }
            
        }
        
        // The result is empty when the detall has no id or no complements.
        return res;
    }
    
    /**
     * Recuperem de la trama de text els complements del detall i els desem.
     * 
     * @param trama
     *            la trama amb els complements
     * @param detallTiquetActual
     *            el detall al que pertanyen els complements
     */
    public void deserialitzar( String trama, DetallTiquet detallTiquetActual )
    {
        
        DetallComplement detallComplement;
        Complement complement;
        ComplementTiquet complementTiquet;
        
        this.trama = trama;
        this.lTrama = trama.length( );
        this.pTrama = 0;
        
        // Actualitzem els paràmetres
        ComplementTiquetDAO complementTiquetDAO = new ComplementTiquetDAO( );
        ComplementDAO complementDAO = new ComplementDAO( );
        // Existing complements are deleted before parsing, so a frame without groups leaves the
        // detall with none.
        DetallComplementDAO detallComplementDAO = new DetallComplementDAO( );
        
        // Esborrem els anteriors
        complementTiquetDAO.delete( detallTiquetActual.getId( ) );
        
        // iterem cada complement
        
        while ( next( ) )
        {
            
            // The first number of each group is the complement id. A group with a missing or
            // unknown id is skipped, and next() moves on to the following '['.
            if ( numero( ) )
            {
                
                // Obtenim el complement
                complement = complementDAO.find( this.numero );
                
                if ( complement == null )
                {
                    continue;
                }
                
                // Construim el detall
                if ( complement.getTipus( ).equals( "T" ) )
                {
                    
                    // An empty text is never stored.
                    if ( text( ) )
                    {
                        
                        // Ok, tenim el complement, construïm el detall
                        complementTiquet = new ComplementTiquet( );
                        // Carreguem el id del tiquet
                        complementTiquet.setIdTiquet( detallTiquetActual.getIdTiquet( ) );
                        // Carreguem el id detall
                        complementTiquet.setIdDetallTiquet( detallTiquetActual.getId( ) );
                        // Carreguem el id compement
                        complementTiquet.setIdComplement( complement.getId( ) );
                        // Sense detall de complement
                        complementTiquet.setIdDetallComplement( 0 );
                        // Carreguem el text
                        complementTiquet.setTextComplement( this.text );
                        // Marquem el complement
                        complementTiquet.setEstat( true );
                        // Variacio del preu
                        complementTiquet.setVariacioPreu( complement.getVariacioPreu( ) );
                        
                        complementTiquetDAO.persist( complementTiquet );
                        
                    }
                    
                }
                else if ( complement.getTipus( ).equals( "B" ) )
                {
                    
                    // text1() takes the single character after the next comma. Any value other
                    // than S stores the complement as unselected.
                    if ( text1( ) )
                    {
                        
                        // Ok, tenim el complement, construïm el detall
                        complementTiquet = new ComplementTiquet( );
                        // Carreguem el id del tiquet
                        complementTiquet.setIdTiquet( detallTiquetActual.getIdTiquet( ) );
                        // Carreguem el id detall
                        complementTiquet.setIdDetallTiquet( detallTiquetActual.getId( ) );
                        // Carreguem el id compement
                        complementTiquet.setIdComplement( complement.getId( ) );
                        // Sense detall de complement
                        complementTiquet.setIdDetallComplement( 0 );
                        // Carreguem la descripcio
                        complementTiquet.setTextComplement( complement.getNom( ) );
                        // Marquem el complement segons la trama (S o N)
                        if ( this.text.equals( "S" ) )
                        {
                            complementTiquet.setEstat( true );
                        }
                        else
                        {
                            complementTiquet.setEstat( false );
                        }
                        // Variacio del preu
                        complementTiquet.setVariacioPreu( complement.getVariacioPreu( ) );
                        
                        complementTiquetDAO.persist( complementTiquet );
                        
                    }
                    
                }
                else if ( complement.getTipus( ).equals( "L" ) )
                {
                    
                    // Exactly one detail id is read, and an unknown detail stores nothing.
                    if ( numero( ) )
                    {
                        
                        // The price variation is the complement's own plus that of the chosen
                        // detail.
                        complementTiquet = new ComplementTiquet( );
                        detallComplement = detallComplementDAO.find( this.numero );
                        
                        if ( detallComplement != null )
                        {
                            
                            // Carreguem el id del tiquet
                            complementTiquet.setIdTiquet( detallTiquetActual.getIdTiquet( ) );
                            // Carreguem el id detallTiquet
                            complementTiquet.setIdDetallTiquet( detallTiquetActual.getId( ) );
                            // Carreguem el id compement
                            complementTiquet.setIdComplement( complement.getId( ) );
                            // Carreguem el id detallComplement
                            complementTiquet.setIdDetallComplement( this.numero );
                            // Carreguem la descripcio del detall
                            complementTiquet.setTextComplement( detallComplement.getDescripcio( ) );
                            // Marquem el complement
                            complementTiquet.setEstat( true );
                            // Actualitzem el preu del detall
                            complementTiquet.setVariacioPreu( complement.getVariacioPreu( )
                                    .add( detallComplement.getVariacioPreu( ) ) );
                            
                            complementTiquetDAO.persist( complementTiquet );
                            
                        }
                        
                    }
                    
                }
                else if ( complement.getTipus( ).equals( "M" ) )
                {
                    
                    // Ids are read until a non-digit such as ']' ends the group, and one row is
                    // stored for each known detail.
                    while ( numero( ) )
                    {
                        
                        complementTiquet = new ComplementTiquet( );
                        detallComplement = detallComplementDAO.find( this.numero );
                        
                        if ( detallComplement != null )
                        {
                            
                            // Carreguem el id del tiquet
                            complementTiquet.setIdTiquet( detallTiquetActual.getIdTiquet( ) );
                            // Carreguem el id detallTiquet
                            complementTiquet.setIdDetallTiquet( detallTiquetActual.getId( ) );
                            // Carreguem el id compement
                            complementTiquet.setIdComplement( complement.getId( ) );
                            // Carreguem el id detallComplement
                            complementTiquet.setIdDetallComplement( this.numero );
                            // Carreguem la descripcio del detall
                            complementTiquet.setTextComplement( detallComplement.getDescripcio( ) );
                            // Marquem el complement
                            complementTiquet.setEstat( true );
                            // Actualitzem el preu del detall
                            complementTiquet.setVariacioPreu( complement.getVariacioPreu( )
                                    .add( detallComplement.getVariacioPreu( ) ) );
                            
                            complementTiquetDAO.persist( complementTiquet );
                        }
                        
                    }
                    
                }
                
            }
        }
    }
    
    private boolean next( )
    {
        int i = this.trama.indexOf( '[', this.pTrama );
        if ( i != -1 )
        {
            this.pTrama = i + 1;
            return true;
        }
        return false;
    }
    
    /**
     * This skips spaces, tabs and commas, then reads consecutive digits up to the first non-digit,
     * which is not consumed. With no digits, numero becomes 0 and false is returned, and a sign is
     * never accepted.
     */
    private boolean numero( )
    {
        int i;
        String aux = "";
        
        while ( this.pTrama < this.lTrama
                && (this.trama.charAt( this.pTrama ) == ' '
                        || this.trama.charAt( this.pTrama ) == '\t' || this.trama
                                .charAt( this.pTrama ) == ',') )
        {
            this.pTrama++;
        }
        
        for ( i = this.pTrama; i < this.lTrama; i++ )
        {
            if ( this.trama.charAt( i ) < '0' || this.trama.charAt( this.pTrama ) > '9' )
            {
                break;
            }
            aux = aux + this.trama.charAt( this.pTrama );
            this.pTrama++;
        }
        
        if ( aux.length( ) > 0 )
        {
            this.numero = Integer.valueOf( aux );
            return true;
        }
        else
        {
            this.numero = 0;
            return false;
        }
        
    }
    
    private boolean text( )
    {
        int i;
        int totalChars;
        String aux = "";
        
        text = "";
        // This expects "length,text" after the id. numero() reads the length and also skips the
        // comma that follows the id.
        if ( numero( ) == false )
        {
            return false;
        }
        
        totalChars = this.numero;
        
        // Inici data
        for ( i = this.pTrama; i < this.lTrama; i++ )
        {
            if ( this.trama.charAt( i ) == ',' )
            {
                break;
            }
        }
        // The read position moves to the comma after the length. Without that comma the read
        // fails.
        this.pTrama = i;
        
        if ( i >= this.lTrama )
        {
            return false;
        }
        
        if ( this.trama.charAt( i ) != ',' )
        {
            return false;
        }
        else
        {
            this.pTrama = i + 1;
        }
        
        // Llegim tants caracters com indica la longitud
        for ( ; this.pTrama < this.lTrama; this.pTrama++ )
        {
            // This reads exactly the stated length, or up to the end of the frame if that is
            // shorter. A length of 0 yields no text and returns false.
            if ( totalChars <= 0 )
            {
                break;
            }
            aux = aux + this.trama.charAt( this.pTrama );
            totalChars--;
        }
        
        if ( aux.length( ) > 0 )
        {
            this.text = aux;
            return true;
        }
        else
        {
            return false;
        }
    }
    
    /**
     * This reads the single character after the next comma, used for the S or N of B complements.
     */
    private boolean text1( )
    {
        int i;
        String aux = "";
        
        text = "";
        
        // Inici data
        for ( i = this.pTrama; i < this.lTrama; i++ )
        {
            if ( this.trama.charAt( i ) == ',' )
            {
                break;
            }
        }
        this.pTrama = i;
        
        if ( i >= this.lTrama )
        {
            return false;
        }
        
        if ( this.trama.charAt( i ) != ',' )
        {
            return false;
        }
        else
        {
            this.pTrama = i + 1;
        }
        
        // Llegim un sol caracter
        if ( this.pTrama < this.lTrama )
        {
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
            return false;
        }
    }
    
}
