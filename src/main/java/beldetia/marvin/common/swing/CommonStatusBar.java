package beldetia.marvin.common.swing;

import beldetia.struc.MDocument;
import beldetia.struc.PageSettings;

import java.awt.Font;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Abstract class that contains common behaviour
 * and fields for Sketchpad/Viewer StatusBar
 */
public abstract class CommonStatusBar extends JPanel {

    /* Variables for the sketchpad status bar of multipage documents.
     * Used for getting information on the current page number
     * settings of the document and showing that information
     */
    protected JPanel pagesPanel;
    protected JTextField selectedPageField;
    protected JLabel allPagesLabel;
    protected JLabel pagesLabel;

    /* Buttons for switching between pages in case of multipage documents */
    protected JButton previousPageButton;
    protected JButton nextPageButton;
    protected JButton firstPageButton;
    protected JButton lastPageButton;

    abstract public void relayout(boolean isMultipage);

    /**
     * Constructor method that instantiates and initializes all necessary fields
     * @param pagesActions interface that gives access to the multipage related buttons
     */
    public CommonStatusBar(PagesActions pagesActions) {
        buildPagesPanel(pagesActions);
    }
    /**
     * Method that builds the panel that contains the multipage
     * buttons and text fields for the status bar. The panel contains 'Page:', '|<',
     * '<', '1', '>', '>|', 'of 70'.
     */
    private void buildPagesPanel(PagesActions pagesActions) {
        pagesPanel = new JPanel();
        pagesPanel.setLayout(new BoxLayout(pagesPanel, BoxLayout.X_AXIS));

        firstPageButton = pagesActions.createFirstPageButton();
        previousPageButton = pagesActions.createPreviousPageButton();
        nextPageButton = pagesActions.createNextPageButton();
        lastPageButton = pagesActions.createLastPageButton();
        selectedPageField = pagesActions.createPageField();
        pagesLabel = pagesActions.createPagesLabel();

        Font font = pagesLabel.getFont();
        Font newSizeFont = new Font(font.getName(), Font.PLAIN, font.getSize());
        pagesLabel.setFont(newSizeFont);
        selectedPageField.setFont(newSizeFont);

        //adjust the label height to the buttons
        pagesLabel.setSize(pagesLabel.getWidth(), nextPageButton.getHeight());

        allPagesLabel = new JLabel();
        allPagesLabel.setSize(allPagesLabel.getWidth(), nextPageButton.getHeight());
        allPagesLabel.setFont(newSizeFont);

        pagesPanel.add(pagesLabel);
        pagesPanel.add(firstPageButton);
        pagesPanel.add(previousPageButton);
        pagesPanel.add(selectedPageField);
        pagesPanel.add(nextPageButton);
        pagesPanel.add(lastPageButton);
        pagesPanel.add(allPagesLabel);
    }

    /**
     * Method that updates the status bar's page count and current page text fields
     */
    private void updatePageDisplay(PageSettings pageSettings) {
        // page numbers are shown starting from 1
        selectedPageField.setText(Integer.toString(pageSettings.getSelectedPage() + 1));
        allPagesLabel.setText("   of " + pageSettings.getColumnCount() * pageSettings.getRowCount());

        //updating the enabled state of the page navigation buttons
        firstPageButton.setEnabled(pageSettings.getSelectedPage() != 0);
        previousPageButton.setEnabled(pageSettings.getSelectedPage() != 0);
        int lastPageIndex = pageSettings.getRowCount() * pageSettings.getColumnCount() - 1;

        nextPageButton.setEnabled(pageSettings.getSelectedPage() != lastPageIndex);
        lastPageButton.setEnabled(pageSettings.getSelectedPage() != lastPageIndex);
    }

    public JTextField getSelectedPageField() {
        return selectedPageField;
    }

    /**
     * Updates status bar pane in order to reflect the current state of the given document
     */
    protected void update(MDocument document) {
        if (document != null) {
            PageSettings pageSettings = document.getPageSettings();
            if (pageSettings.isMultiPageEnabled()) {
                if (!isAncestorOf(pagesPanel)) {
                    relayout(true);
                }
                updatePageDisplay(pageSettings);
            } else {
                if (isAncestorOf(pagesPanel)) {
                    relayout(false);
                }
            }
        }
    }
}
