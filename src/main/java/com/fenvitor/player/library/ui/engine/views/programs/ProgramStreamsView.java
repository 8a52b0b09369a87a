package com.fenvitor.player.library.ui.engine.views.programs;

import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.fenvitor.player.library.ui.engine.UIComponent;
import com.fenvitor.player.library.ui.engine.UIObject;

/**
 * Full list behind a program group's header when the group shows streams: every stream the
 * group's attributes select, in the group's order. A tapped stream plays or pauses.
 */
public class ProgramStreamsView extends ProgramChannelsView {
    public static final String TYPENAME = "program_streams";

    public static UIObject createUIObject(UIComponent parent) {
        return new UIObject(TYPENAME, parent);
    }

    public ProgramStreamsView(AppCompatActivity context, UIComponent parent, FragmentManager fragmentManager,
                              UIObject params, UIObject privateParams) {
        super(context, parent, fragmentManager, params, privateParams);
    }

    @Override
    protected boolean showChannel() {
        return false;
    }

    @Override
    public String getTYPENAME() {
        return TYPENAME;
    }
}
