/*
 * Global-layout listener shared by several popup and scroll components; mode decides both how
 * target is cast and what each layout pass does. Mode 3 shows a spinner's popup once and then
 * unregisters itself. Modes 2 and 1 re-show a menu popup or a cascading popup stack against its
 * anchor, or dismiss it when the anchor is gone. Mode 0 toggles the setup wizard's scroll hint,
 * and any other mode keeps a spinner dropdown shown while its owner view is visible. Only mode 3
 * removes itself; the others stay registered after running.
 */
package app.callevio.listeners;

import android.view.View;
import android.view.ViewTreeObserver;

import com.sonyericsson.androidapp.callevio.SetupWizardActivity;

import java.util.ArrayList;
import java.util.Iterator;

import menu.CascadingPopup;
import menu.ShowingMenu;
import menu.SingleMenuPopup;

import widget.CompatSpinner;
import widget.MenuDropdown;
import widget.SpinnerDropdown;

public final class GlobalLayoutHandler implements ViewTreeObserver.OnGlobalLayoutListener {

    public final int mode;
    /**
     * Cast to CompatSpinner, SingleMenuPopup, CascadingPopup, SetupWizardActivity or
     * SpinnerDropdown according to mode; a mismatched pair throws ClassCastException.
     */
    public final Object target;

    public GlobalLayoutHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onGlobalLayout() {
        switch (mode) {
            case 3:
                CompatSpinner spinner = (CompatSpinner) target;
                // The popup is shown only if it is not already showing, and the listener then
                // detaches so later layouts do not show it again.
                if (!spinner.getInternalPopup().isShowing()) {
                    spinner.popup.show(spinner.getTextDirection(), spinner.getTextAlignment());
                }
                ViewTreeObserver obs = spinner.getViewTreeObserver();
                if (obs != null) obs.removeOnGlobalLayoutListener(this);
                break;

            case 2:
                SingleMenuPopup popupMenu = (SingleMenuPopup) target;
                MenuDropdown listMenuPresenter = popupMenu.popup;
                // Modal popups are left untouched; only non-modal ones are shown again or
                // dismissed.
                if (popupMenu.isShowing() && !listMenuPresenter.modal) {
                    View anchor = popupMenu.anchorView;
                    // If the anchor is still shown, show is called again; if the anchor is missing
                    // or hidden, the popup is dismissed.
                    if (anchor != null && anchor.isShown()) {
                        listMenuPresenter.show();
                    } else {
                        popupMenu.dismiss();
                    }
                }
                break;

            case 1:
                CascadingPopup frame = (CascadingPopup) target;
                ArrayList stackList = frame.showingMenus;
                // Modality is judged from the first menu in the stack only.
                if (frame.isShowing() && stackList.size() > 0 && !((ShowingMenu) stackList.get(0)).window.modal) {
                    View parent = frame.anchorView;
                    // A missing or hidden anchor dismisses the whole cascade and skips re-showing.
                    if (parent == null || !parent.isShown()) {
                        frame.dismiss();
                        break;
                    }
                    Iterator<ShowingMenu> it = stackList.iterator();
                    // Every menu window in the stack is shown again, in list order.
                    while (it.hasNext()) {
                        it.next().window.show();
                    }
                }
                break;

            case 0: // SetupWizardActivity
                SetupWizardActivity wizard = (SetupWizardActivity) target;
                // Assumes the scroll view has a child at index 0. Example: content 1500 px,
                // viewport 800 px and scrollY 400 give visibleBottom 1200, and 1500 > 1200 shows
                // the hint; at scrollY 700, visibleBottom is 1500 and the hint is hidden.
                int contentHeight = wizard.scrollView.getChildAt(0).getHeight();
                int viewportHeight = wizard.scrollView.getHeight();
                int scrollY = wizard.scrollView.getScrollY();
                int visibleBottom = viewportHeight + scrollY;
                wizard.setScrollHintVisible(contentHeight > visibleBottom);
                break;

            default:
                SpinnerDropdown dropdown = (SpinnerDropdown) target;
                View owner = dropdown.ownerView;
                dropdown.getClass();
                // The owner must be attached and have some area on screen; getGlobalVisibleRect
                // fills visibleRect and returns false when none of the view is visible.
                if (owner.isAttachedToWindow() && owner.getGlobalVisibleRect(dropdown.visibleRect)) {
                    // The width is recomputed before show so the dropdown fits the current layout.
                    dropdown.computeContentWidth();
                    dropdown.show();
                } else {
                    dropdown.dismiss();
                }
                break;
        }
    }
}
