package com.calrotec.flyingfeet.etc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

/**
 * Classe amb metodes d'ajuda a la escala d'elements de la interficie d'usuari
 *
 */
public class Scaler
{
    
    /**
     * Amplade de referencia, l'utilitzarem per calcular la relacio respecte al ample del dispositiu
     * que estem utilitzant
     */
    private static int xPxRef = 600;
    
    /**
     * Alçada de referencia
     */
    private static int yPxRef = 1024;

    /**
     * Escalarem la imatge indicat via resId. Utilitzarem una resolució de referencia i farem
     * la conversio en funcio del dispositiu que estem utilitzant
     * 
     * @param resId
     *            recurs de la imatge
     * @param x
     *            amplada a la resolucio de referencia
     * @param y
     *            alçada a la resolucio de referencia
     * @return la imatge escalada
     */
    public static Drawable scaleImage( Context context, int resId, int x, int y )
    {
        //Obtenim les mesures del display
        DisplayMetrics metrics = context.getResources( ).getDisplayMetrics( );
        //amplade en pixels
        float px = metrics.widthPixels;
        //alçada en pixels
        float py = metrics.heightPixels;
        
        float iniciox = Scaler.xPxRef;
        float inicioy = Scaler.yPxRef;
        
        // Relacio calculada respecte la resolucio de referencia
        float ix = px / iniciox;
        float iy = py / inicioy;
        // Fem la conversio
        int alcada = y;
        int amplada = x;
        
        // The compound assignment truncates back to int. On a 720x1280 display the ratios are 1.2
        // and 1.25, so a 100x50 request gives 120x62 (62.5 truncated). A result of 0 on either
        // axis makes createScaledBitmap throw.
        alcada *= iy;
        amplada *= ix;
        
        // Generem la imatge
        Bitmap btmp = BitmapFactory.decodeResource( context.getResources( ), resId );
        // Tornem la conversio
        return new BitmapDrawable( context.getResources( ),
                Bitmap.createScaledBitmap( btmp, amplada, alcada, false ) );
    }

    /**
     * Torna el nombre de píxels corresponents a px, escalat segons la pantalla i el multiplicador
     * de mida de text
     * 
     * @param px
     *            El nombre de píxels a la resolucio de referencia
     * @return el nombre de píxels escalat
     */
    public static int scalePx( Context context, int px )
    {
        // Obtenim les mesures del display
        DisplayMetrics metrics = context.getResources( ).getDisplayMetrics( );
        // amplade en pixels
        float x = metrics.widthPixels;
        // alçada
        float y = metrics.heightPixels;
        // relacions respecte la situacio de referencia
        float xt = x / Scaler.xPxRef;
        float yt = y / Scaler.yPxRef;
        
        // calculem la unitat agafant la mes petita de les dues relacions
        float px1 = Math.min( xt, yt );
        
        // At 720x1280 the smaller ratio is 1.2, so 50 reference pixels become 60 before the text
        // size multiplier; the final cast truncates.
        double r = px * px1;
        double mult = Params.getInstance( ).getMultiplicadorMidaText( );
        
        // multipliquem pel multiplicador de mida de text
        return (int) (r * mult);
        
    }

    /**
     * Adapta la mida de la window a donades les pautes de scala que s'utilitzen a 600x1024
     * 
     * @param window
     *            Window a la que s'adaptarà
     * @param keepAspectRatio
     *            Si és cert, l'amplada i l'alçada s'escalen per separat amb la relacio de cada
     *            eix; si no, totes dues amb la relacio més petita.
     */
    public static void scaleWindow( Context context, Window window, boolean keepAspectRatio )
    {
        // Obtenim les mesures del display
        DisplayMetrics metrics = context.getResources( ).getDisplayMetrics( );
        // amplade en pixels
        float px = metrics.widthPixels;
        // altçada
        float py = metrics.heightPixels;
        // relacions respecte la situacio de referencia
        float x = px / Scaler.xPxRef;
        float y = py / Scaler.yPxRef;
        
        // cambiem les mesures dels elements del layout
        
        WindowManager.LayoutParams windowParams = window.getAttributes( );
        
        if ( keepAspectRatio )
        {
            // MATCH_PARENT and WRAP_CONTENT are negative sentinels, and multiplying them would
            // give meaningless negative sizes, so only explicit pixel sizes are scaled.
            if ( windowParams.width != WindowManager.LayoutParams.MATCH_PARENT
                    && windowParams.width != WindowManager.LayoutParams.WRAP_CONTENT )
            {
                windowParams.width *= x;
            }
            
            if ( windowParams.height != WindowManager.LayoutParams.MATCH_PARENT
                    && windowParams.height != WindowManager.LayoutParams.WRAP_CONTENT )
            {
                windowParams.height *= y;
            }
            
            windowParams.horizontalMargin = (int) (windowParams.horizontalMargin * x);
            windowParams.verticalMargin = (int) (windowParams.verticalMargin * y);
            
        }
        else
        {
            // One ratio for both axes keeps the window's proportions. At 720x1280 it is 1.2, so a
            // 400x300 window becomes 480x360.
            float r = Math.min( x, y );
            
            if ( windowParams.width != WindowManager.LayoutParams.MATCH_PARENT
                    && windowParams.width != WindowManager.LayoutParams.WRAP_CONTENT )
            {
                windowParams.width *= r;
            }
            
            if ( windowParams.height != WindowManager.LayoutParams.MATCH_PARENT
                    && windowParams.height != WindowManager.LayoutParams.WRAP_CONTENT )
            {
                windowParams.height *= r;
            }
            
            windowParams.horizontalMargin = (int) (windowParams.horizontalMargin * r);
            windowParams.verticalMargin = (int) (windowParams.verticalMargin * r);
        }
        
        // The changed attributes only take effect once they are set back on the window.
        window.setAttributes( windowParams );
        
    }

    /**
     * Redimensiona la view i els seus fills respecte la resolucio de referencia 600x1024
     * 
     * @param keepAspectRatio
     *            Si és cert s'utilitza la relacio més petita per als dos eixos
     */
    public static void scaleLayout( Context context, View view, boolean keepAspectRatio )
    {
        // A multiplier of 1 leaves the ratios as computed from the display.
        scaleLayout( context, Scaler.xPxRef, Scaler.yPxRef, view, keepAspectRatio, 1 );
    }

    /**
     * Redimensiona la view i els seus fills respecte la resolucio de referencia xRef x yRef,
     * multiplicant les relacions per mult
     * 
     * @param keepAspectRatio
     *            Si és cert s'utilitza la relacio més petita per als dos eixos
     */
    public static void scaleLayout( Context context, int xRef, int yRef, View view,
            boolean keepAspectRatio, float mult )
    {
        
        // Obtenim les mesures del display
        DisplayMetrics metrics = context.getResources( ).getDisplayMetrics( );
        // amplade en pixels
        float px = metrics.widthPixels;
        // altçada
        float py = metrics.heightPixels;
        // relacions respecte la situacio de referencia
        float x = (px / xRef) * mult;
        // mult scales both ratios before any minimum is taken. For example, mult 0.5 at 720x1280
        // gives 0.6 and 0.625.
        float y = (py / yRef) * mult;
        
        if ( keepAspectRatio )
        {
            
            float r = Math.min( x, y );
            scaleViewAndChildren( view, r, r );
            
        }
        else
        {
            scaleViewAndChildren( view, x, y );
        }
        
    }

    /**
     * Treballa sobre cada View del layout
     * 
     * @param mx
     *            relacio horitzontal
     * @param my
     *            relacio vertical
     */
    private static void scaleViewAndChildren( View view, float mx, float my )
    {
        // Agafem els paràmetres de layout de les views, A partir d'aquests es canvien 'ample,
        // alcada i l'espaiat(padding)
        
        android.view.ViewGroup.LayoutParams layParams = view.getLayoutParams( );
        
        // Values are multiplied in place, so scaling the same view tree twice compounds the
        // ratios. A view without layout params keeps its size, but its padding, text and children
        // are still scaled.
        if ( layParams != null )
        {
            
            // amplades i alçades
            if ( layParams.width != ViewGroup.LayoutParams.MATCH_PARENT
                    && layParams.width != ViewGroup.LayoutParams.WRAP_CONTENT )
            {
                layParams.width *= mx;
            }
            
            if ( layParams.height != ViewGroup.LayoutParams.MATCH_PARENT
                    && layParams.height != ViewGroup.LayoutParams.WRAP_CONTENT )
            {
                layParams.height *= my;
            }
            
            // Si te margines, els actualitzem els margines
            
            if ( layParams instanceof ViewGroup.MarginLayoutParams )
            {
                ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) layParams;
                
                // Each margin follows the axis it lies on, and each product is truncated to int.
                marginParams.leftMargin *= mx;
                marginParams.rightMargin *= mx;
                marginParams.topMargin *= my;
                marginParams.bottomMargin *= my;
                
            }
            
            // Finalment pugem els paràmetres
            view.setLayoutParams( layParams );
            
        }
        
        // Actualitzem l'espaiat del bloc si te indicacio al tag
        if ( view.getTag( ) != null
                && view.getTag( ).toString( ).equalsIgnoreCase( "scalePadding" ) )
        {
            // Padding is scaled only for views whose tag's toString is "scalePadding", in any
            // case.
            view.setPadding( (int) (view.getPaddingLeft( ) * mx),
                    (int) (view.getPaddingTop( ) * my), (int) (view.getPaddingRight( ) * mx),
                    (int) (view.getPaddingBottom( ) * my) );
        }
        
        if ( view instanceof TextView )
        {
            
            TextView textView = ((TextView) view);
            
            // Text uses the smaller ratio even when the axes are scaled apart, so glyphs are never
            // stretched. getTextSize is already in pixels, hence the PX unit below; a scaled unit
            // would apply the density a second time. The result is truncated to int.
            double r2 = textView.getTextSize( ) * Math.min( mx, my );
            double mult = Params.getInstance( ).getMultiplicadorMidaText( );
            
            // actualitzem la mida del text
            textView.setTextSize( TypedValue.COMPLEX_UNIT_PX, (int) (r2 * mult) );
            
        }
        
        // Find out if the current view is a group, which happens to have more views inside
        // then treat the inside views following the application of the same rule
        
        if ( view instanceof ViewGroup )
        {
            ViewGroup group = (ViewGroup) view;
            // Children are scaled depth-first with the same ratios as the parent, not relative to
            // it.
            for ( int i = 0; i < group.getChildCount( ); i++ )
            {
                scaleViewAndChildren( group.getChildAt( i ), mx, my );
            }
        }
    }

}
