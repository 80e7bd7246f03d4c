package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * Hands out the annotations drawn on a page.
 */
public interface PageElementsDataProvider {

    List<BinderPageElement> getPageElements(BinderPage page);
}
