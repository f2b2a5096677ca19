package beldetia.struc;

/**
 * Document of the editor and the viewer. It owns its page layout.
 * @see PageSettings
 */
public class MDocument {
	private final PageSettings pageSettings = new PageSettings();

	/**
	 * @return the page layout of this document
	 */
	public PageSettings getPageSettings() {
		return pageSettings;
	}
}
