package com.calrotec.flyingfeet.etc;

import com.calrotec.flyingfeet.model.Combinat;
import com.calrotec.flyingfeet.model.CombinatDAO;
import com.calrotec.flyingfeet.model.CombinatTiquet;
import com.calrotec.flyingfeet.model.CombinatTiquetDAO;
import com.calrotec.flyingfeet.model.ComplementTiquet;
import com.calrotec.flyingfeet.model.ComplementTiquetDAO;
import com.calrotec.flyingfeet.model.DetallTiquet;
import com.calrotec.flyingfeet.model.DetallTiquetDAO;
import com.calrotec.flyingfeet.model.GrupTPVDAO;
import com.calrotec.flyingfeet.model.Tiquet;
import com.calrotec.flyingfeet.model.TiquetDAO;

import java.math.BigDecimal;
import java.util.List;

public class UtilsMenu {


	/**Genera les linies de detall de tiquet del menu donat
	 * (corresponents als plats que formen part, taula flyfeet.combinatTiquet).
	 * @param tiquet
	 * @param detallMenu Linia de menu sobre la que s'importaran els plats
	 * associats via taula flyfeet.combinatTiquet
	 * @param generaClients
	 * @param splitTicketClient
	 * @param tipusClient
	 */
	public static void fesLinies(Tiquet tiquet, DetallTiquet detallMenu, boolean generaClients, boolean splitTicketClient, String tipusClient) {
		CombinatDAO combinatDAO = new CombinatDAO();
		CombinatTiquetDAO combinatTiquetDAO = new CombinatTiquetDAO();
		GrupTPVDAO grupTPVDAO = new GrupTPVDAO();
		TiquetDAO tiquetDao = new TiquetDAO();
		DetallTiquetDAO detallTiquetDao = new DetallTiquetDAO();
		ComplementTiquetDAO complementTiquetDao = new ComplementTiquetDAO();
		
		//Elimina les linies associades al menu (taula flyfeet.combinatTiquet) anteriors, si n'hi ha:
		detallTiquetDao.deleteMenu(tiquet, detallMenu);
		
		
		List<CombinatTiquet> llistaCT = combinatTiquetDAO.list(detallMenu.getId());
		for (CombinatTiquet combinatTiquet : llistaCT) {
			
			Combinat comb = combinatDAO.find(combinatTiquet.getIdCombinat());
			
			//el combinat pot no existir
			if (comb == null) {
				// A missing combination skips only this dish; the rest of the menu is still
				// generated.
				continue;
			}
			
			DetallTiquet dt = new DetallTiquet();
			dt.setIdTiquet(tiquet.getId());
			dt.setIdArticle(comb.getIdArticleSecundari());
			// Group is looked up for the secondary article within the current terminal's button
			// layout.
			dt.setIdGrupTPV(grupTPVDAO.findIDGrupTPV(comb.getIdArticleSecundari(), Params.getInstance().getTerminalActual().getIdBotonera()));
			// intValue truncates the menu quantity: 1.5 becomes 1.
			dt.setQuantitat(new BigDecimal(combinatTiquet.getQuantitatMenu().intValue()));
			// The line price is the combination's price variation.
			dt.setPreu(comb.getVariacioPreu());
			dt.setIdFamilia(detallMenu.getIdFamilia());
			dt.setOrdrePlat(combinatTiquet.getNivellMenu());
			dt.setIdOperari(Params.getInstance().getIdOperariActual());
			dt.setAparcat(false);
			dt.setIdLiniaMenuPare(detallMenu.getIdDetallTiquet());
			dt.setIdMenuPareTablet(detallMenu.getIdTablet());
			dt.setIdCombinatTiquet(combinatTiquet.getId());
			dt.setOrdreCadira(detallMenu.getOrdreCadira());
			
			if (tiquetDao.find(tiquet.getId()) != null) { //afegim la linia nomes si el tiquet existeix
				// This first save gives dt the id that the complements below are attached to.
				detallTiquetDao.persist(tiquet, dt, true, false, "", "", null, 0, 0);
			}
			
			//linies corresponents als 'o' 'sense' complements:
			List<ComplementTiquet> llistaO = complementTiquetDao.list(detallMenu.getId(), combinatTiquet.getId());
			for (ComplementTiquet compl : llistaO) {
				// Id cleared and combinatTiquet link set to 0, so the complement is stored
				// attached to the new line.
				compl.setId(null);
				compl.setIdCombinatTiquet(0);
				compl.setIdDetallTiquet(dt.getId());
				complementTiquetDao.persist(compl);
			}
			
			if (tiquetDao.find(tiquet.getId()) != null) { //afegim la linia nomes si el tiquet existeix
				// Saved again with the caller's client flags and client type.
				detallTiquetDao.persist(tiquet, dt, generaClients, splitTicketClient, tipusClient, "", null, 0, 0);
			}
			
		}
		
	}
	
	
}
