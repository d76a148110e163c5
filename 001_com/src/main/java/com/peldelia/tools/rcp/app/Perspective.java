/*
 * Supplies the workbench's initial page layout; its only step is showing the editor area.
 */
package com.peldelia.tools.rcp.app;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class Perspective implements IPerspectiveFactory {

    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(true);
    }
}
