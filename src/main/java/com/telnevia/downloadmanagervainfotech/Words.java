/*
 * Holds the app's UI strings in a static two-level map, keyed first by a string id and then by the
 * language code "en", "fr" or "es". get calls make on every lookup, which puts a fresh inner map
 * for each id and so rebuilds the whole table each time. It then picks the default locale's
 * language, falling back to "en" for any other. For an id that make never puts, text.get(key) is
 * null and get throws NullPointerException; an id missing one language returns null for that
 * language.
 */
package com.telnevia.downloadmanagervainfotech;

import java.util.HashMap;
import java.util.Locale;

public class Words {

	/**
	 * The outer key is the string id and the inner key the two-letter language code; only make
	 * fills it.
	 */
	private static HashMap<String, HashMap<String, String>> text = new HashMap<String, HashMap<String, String>>();

	Words() {

	}

	
	@SuppressWarnings("static-access")
	public static String get(String key) {
		
		// Rebuilding here means no separate setup call is needed before the first lookup.
		make();

		// getLanguage gives the lowercase language code without the country, so fr_CA and fr_FR
		// both get French.
		String language = Locale.getDefault().getLanguage();

		// Example: a German device reports "de", so get("yes") falls back and returns "Yes", while
		// a French device gets "Oui".
		if(!language.equals("en") && !language.equals("fr") && !language.equals("es")) {
			language = "en";
		}

		return text.get(key).get(language);

	}


	/**
	 * Each call repeats every put; since put replaces by id, running it many times leaves the same
	 * table without growth.
	 */
	public static void make() {

		// Each entry follows the same pattern: put a new inner map, then one value per supported
		// language. Leaving a language out makes get return null on devices in that language.
		text.put("about", new HashMap<String, String>());

		text.get("about").put("en", "About");
		// Accented letters and apostrophes are literal characters, so the source must be compiled
		// as UTF-8 for French and Spanish values to show correctly.
		text.get("about").put("fr", "À propos de");
		text.get("about").put("es", "Acerca de");


		text.put("delete", new HashMap<String, String>());

		text.get("delete").put("en", "Delete");
		text.get("delete").put("fr", "Supprimer");
		text.get("delete").put("es", "Eliminar");


		text.put("exit", new HashMap<String, String>());

		text.get("exit").put("en", "Exit");
		text.get("exit").put("fr", "Sortie");
		text.get("exit").put("es", "Salir");


		text.put("cancel", new HashMap<String, String>());

		text.get("cancel").put("en", "Cancel");
		text.get("cancel").put("fr", "Annuler");
		text.get("cancel").put("es", "Cancelar");


		text.put("resume", new HashMap<String, String>());

		text.get("resume").put("en", "Resume");
		text.get("resume").put("fr", "Reprendre");
		text.get("resume").put("es", "Reanudar");


		text.put("running", new HashMap<String, String>());

		text.get("running").put("en", "running");
		text.get("running").put("fr", "en cours d'exécution");
		text.get("running").put("es", "en ejecución");


		text.put("urlincorrect", new HashMap<String, String>());

		text.get("urlincorrect").put("en", "The URL is incorrect");
		text.get("urlincorrect").put("fr", "L'URL est incorrect");
		text.get("urlincorrect").put("es", "La URL es incorrecta");


		// The id "exit" is put a second time; this map replaces the earlier one, so French reads
		// "Fermer", not "Sortie".
		text.put("exit", new HashMap<String, String>());

		text.get("exit").put("en", "Exit");
		text.get("exit").put("fr", "Fermer");
		text.get("exit").put("es", "Salir");

		text.put("yes", new HashMap<String, String>());

		text.get("yes").put("en", "Yes");
		text.get("yes").put("fr", "Oui");
		text.get("yes").put("es", "Sí");


		text.put("no", new HashMap<String, String>());

		text.get("no").put("en", "No");
		text.get("no").put("fr", "Non");
		text.get("no").put("es", "No");


		text.put("pause", new HashMap<String, String>());

		text.get("pause").put("en", "Pause");
		text.get("pause").put("fr", "Pauser");
		text.get("pause").put("es", "Pausar");


		// "paused" is a separate id from "pause", so a state label and an action label can differ
		// per language, as French "Pause" and "Pauser" do.
		text.put("paused", new HashMap<String, String>());

		text.get("paused").put("en", "Paused");
		text.get("paused").put("fr", "Pause");
		text.get("paused").put("es", "Pausa");


		text.put("open", new HashMap<String, String>());

		text.get("open").put("en", "Open");
		text.get("open").put("fr", "Ouvrir");
		text.get("open").put("es", "Abrir");


		text.put("restart", new HashMap<String, String>());

		text.get("restart").put("en", "Restart");
		text.get("restart").put("fr", "Redemarrer");
		text.get("restart").put("es", "Reiniciar");


		text.put("clean", new HashMap<String, String>());

		text.get("clean").put("en", "Clean");
		text.get("clean").put("fr", "Nettoyer");
		text.get("clean").put("es", "Limpiar");


		// Ids must be unique across the whole table, since a later put under the same id replaces
		// the earlier map.
		text.put("completed", new HashMap<String, String>());

		text.get("completed").put("en", "Completed");
		text.get("completed").put("fr", "Terminé");
		text.get("completed").put("es", "Completo");


		text.put("cancelled", new HashMap<String, String>());

		text.get("cancelled").put("en", "Cancelled");
		text.get("cancelled").put("fr", "Annulé");
		text.get("cancelled").put("es", "Cancelado");


		text.put("download", new HashMap<String, String>());

		text.get("download").put("en", "Download");
		text.get("download").put("fr", "Télécharger");
		text.get("download").put("es", "Descargar");


		text.put("adddownload", new HashMap<String, String>());

		text.get("adddownload").put("en", "Add new download");
		text.get("adddownload").put("fr", "Ajouter un téléchargement");
		text.get("adddownload").put("es", "Agregar descarga");


		text.put("waitinginqueue", new HashMap<String, String>());

		text.get("waitinginqueue").put("en", "Waiting in queue");
		text.get("waitinginqueue").put("fr", "En file d'attente");
		text.get("waitinginqueue").put("es", "Esperando en cola");


		text.put("preparing", new HashMap<String, String>());

		text.get("preparing").put("en", "Preparing");
		text.get("preparing").put("fr", "Préparation");
		text.get("preparing").put("es", "Preparando");


		text.put("cannotdownload", new HashMap<String, String>());

		text.get("cannotdownload").put("en", "Can not download");
		text.get("cannotdownload").put("fr", "Ne peux pas télécharger");
		text.get("cannotdownload").put("es", "No se puede descargar");


		text.put("alldownloadswillbecancelled", new HashMap<String, String>());

		text.get("alldownloadswillbecancelled").put("en", "All downloads will be cancelled");
		text.get("alldownloadswillbecancelled").put("fr", "Tous les téléchargements seront annulés");
		text.get("alldownloadswillbecancelled").put("es", "Todas las descargas serán canceladas");

		text.put("doyouwantcloseapp", new HashMap<String, String>());

		text.get("doyouwantcloseapp").put("en", "Are you sure you want to close the app?");
		text.get("doyouwantcloseapp").put("fr", "Êtes-vous sûr de vouloir fermer l'application?");
		text.get("doyouwantcloseapp").put("es", "Estás seguro que quieres cerrar la aplicación?");


		// The ids from here to "askbeforeclosingapp" are read by Options, so renaming one means
		// changing the matching Words.get call there.
		text.put("maximumdownloads", new HashMap<String, String>());

		text.get("maximumdownloads").put("en", "Maximum downloads");
		text.get("maximumdownloads").put("fr", "Téléchargements maximum");
		text.get("maximumdownloads").put("es", "Descargas máximas");

		text.put("maximumparalleldownloads", new HashMap<String, String>());

		text.get("maximumparalleldownloads").put("en", "Maximum parallel downloads");
		text.get("maximumparalleldownloads").put("fr", "Téléchargements simultanés maximum");
		text.get("maximumparalleldownloads").put("es", "Descargas paralelas máximas");

		text.put("buffersize", new HashMap<String, String>());

		text.get("buffersize").put("en", "Buffer Size");
		text.get("buffersize").put("fr", "Taille du buffer");
		text.get("buffersize").put("es", "Tamaño de buffer");

		text.put("downloadmode", new HashMap<String, String>());

		text.get("downloadmode").put("en", "Download Mode");
		text.get("downloadmode").put("fr", "Mode de téléchargement");
		text.get("downloadmode").put("es", "Modo de descarga");


		// Options uses these two as the download mode entries, and its change listener looks up
		// the newly stored value as an id here, so those values need matching ids.
		text.put("simultaneous", new HashMap<String, String>());

		text.get("simultaneous").put("en", "Simultaneous Downloads");
		text.get("simultaneous").put("fr", "Téléchargements simultanés");
		text.get("simultaneous").put("es", "Descargas simultáneas");


		text.put("queue", new HashMap<String, String>());

		text.get("queue").put("en", "Download in queue");
		text.get("queue").put("fr", "Téléchargements en file d'attente");
		text.get("queue").put("es", "Descargas en cola");


		text.put("notifications", new HashMap<String, String>());

		text.get("notifications").put("en", "Notifications");
		// French and English share the same word here, but each language is still put separately
		// because get looks up the exact language code.
		text.get("notifications").put("fr", "Notifications");
		text.get("notifications").put("es", "Notificaciones");


		text.put("notificationsstatusbar", new HashMap<String, String>());

		text.get("notificationsstatusbar").put("en", "Notifications in the status bar");
		text.get("notificationsstatusbar").put("fr", "Notifications dans la barre d'état");
		text.get("notificationsstatusbar").put("es", "Notificaciones en la barra de estado");


		text.put("confirmexit", new HashMap<String, String>());

		text.get("confirmexit").put("en", "Confirm exit");
		text.get("confirmexit").put("fr", "Confirmer la sortie");
		text.get("confirmexit").put("es", "Confirmar salida");


		text.put("askbeforeclosingapp", new HashMap<String, String>());

		text.get("askbeforeclosingapp").put("en", "Ask before closing the app");
		text.get("askbeforeclosingapp").put("fr", "Demander avant de fermer l'application");
		text.get("askbeforeclosingapp").put("es", "Preguntar antes de cerrar la aplicación");


		text.put("enterpassword", new HashMap<String, String>());

		text.get("enterpassword").put("en", "Enter a password");
		text.get("enterpassword").put("fr", "Saisir un mot de passe");
		text.get("enterpassword").put("es", "Introduzca una contraseña");


		text.put("cleanthelist", new HashMap<String, String>());

		text.get("cleanthelist").put("en", "Clean the download list");
		text.get("cleanthelist").put("fr", "Nettoyer la liste de téléchargements");
		text.get("cleanthelist").put("es", "Limpiar la lista de descargas");


		text.put("cancelleddownloads", new HashMap<String, String>());

		text.get("cancelleddownloads").put("en", "Cancelled downloads");
		text.get("cancelleddownloads").put("fr", "Téléchargements annulés");
		text.get("cancelleddownloads").put("es", "Descargas canceladas");


		text.put("completeddownloads", new HashMap<String, String>());

		text.get("completeddownloads").put("en", "Completed downloads");
		text.get("completeddownloads").put("fr", "Téléchargements terminés");
		text.get("completeddownloads").put("es", "Descargas completas");


		text.put("erroneousdownloads", new HashMap<String, String>());

		text.get("erroneousdownloads").put("en", "Erroneous downloads");
		text.get("erroneousdownloads").put("fr", "Téléchargements erronés");
		text.get("erroneousdownloads").put("es", "Descargas erróneas");

	}
	
}
