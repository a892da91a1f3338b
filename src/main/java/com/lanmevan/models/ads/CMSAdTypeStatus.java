package com.lanmevan.models.ads;

/**
 * Clase para albergar un contenedor del estado de un tipo de anuncio (su
 * carga y si es mostrable o no)
 */
public class CMSAdTypeStatus {

	/**
	 * Both flags start false and are independent. Nothing forces isReady to imply isLoaded.
	 */
	private boolean isLoaded = false;

	private boolean isReady = false;

	/**
	 * Constructor
	 * 
	 * @param isLoaded
	 *            Indica si el anuncio ha sido cargado o no
	 * @param isReady
	 *            Indica si está listo para ser mostrado o no
	 */
	public CMSAdTypeStatus(boolean isLoaded, boolean isReady) {
		super();
		this.isLoaded = isLoaded;
		this.isReady = isReady;
	}

	/**
	 * Indica si el anuncio ha sido cargado o no
	 * 
	 * @return
	 */
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Indica si está listo para ser mostrado o no
	 * 
	 * @return
	 */
	public boolean isReady() {
		return isReady;
	}

	public void setIsReady(boolean isReady) {
		this.isReady = isReady;
	}

}
