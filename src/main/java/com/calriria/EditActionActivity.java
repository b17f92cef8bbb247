package com.calriria;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

public class EditActionActivity extends ListActivity
{
    public static final String ACTION_XML_KEY = "ActionXML";

    private ObjectPolygon mPolygon = null;

    private int mSelectedActionType = -1; // either BUTTON_PRESSED or BUTTON_RELEASED
    private int mSelectedCommand = -1; // an index within the selected Action's List<Command>

    private static final int BUTTON_PRESSED = 0;
    private static final int BUTTON_RELEASED = 1;

    CommandAdapter mAdapter = null;

    private static final int MENUITEM_DELETE = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_action_activity);

        registerForContextMenu(this.getListView());

        PGPActivity.setScreen(this);

        // The extra holds the XML of one polygon; a missing key decodes the empty string, which
        // decodeSinglePolygon must reject for the parse-error path to run.
        String actionXML = getIntent().getExtras().getString(ACTION_XML_KEY, "");

        mPolygon = new ObjectPolygon(this, null);

        // On a failed decode the activity cancels and returns at once, so nothing below ever runs
        // against a half-filled polygon.
        if (!new XMLDecode().decodeSinglePolygon(actionXML, mPolygon))
        {
            MessageDlg.Toast(this, getString(R.string.EditActionActivity_ParseError), Toast.LENGTH_LONG);
            finishEditActionActivity(RESULT_CANCELED);
            return;
        }

        if (mPolygon.mTag.isEmpty())
        {
            LinearLayout tagLayout = (LinearLayout) findViewById(R.id.tagLayout);
            tagLayout.setVisibility(View.GONE);
        }
        else
        {
            TextView tag = (TextView) findViewById(R.id.tagText);
            tag.setText(mPolygon.mTag);
        }

        ((RadioButton) findViewById(R.id.actionDown)).setChecked(true);
        // Checking the radio button does not fire its click handler, so the pressed list is loaded
        // by hand; saveCommand is a no-op here because no action type is selected yet.
        onActionPressed(BUTTON_PRESSED);

        CheckBox attitudeButton = (CheckBox) findViewById(R.id.attitudeControl);
        attitudeButton.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                OpenAttitudeControlDlg();
                return true;
            }
        });

        // With attitude control off the checkbox stays unticked; any direction ticks it.
        if (mPolygon.mAttitudeControl.mDirection != AttitudeControl.NO_ATTITUDE_CONTROL)
            attitudeButton.setChecked(true);

        ((CheckBox) findViewById(R.id.isVisible)).setChecked(mPolygon.mVisibility);
        ((CheckBox) findViewById(R.id.isClickable)).setChecked(mPolygon.mClickable);

        // Orientation is fixed while editing so a rotation cannot recreate the activity and lose
        // the unsaved on-screen edits.
        PGPActivity.fixCurrentOrientation(this); // fix current orientation
    }

    /** This method is called when user clicks on a row within the list of commands. */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // The edits of the previously shown command are written back before the selection moves,
        // otherwise they would be lost.
        saveCommand();
        mSelectedCommand = position;
        displayCommand();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        menu.add(0, MENUITEM_DELETE, 0, getString(R.string.ContextMenu_Delete));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int index = info.position;

        switch (item.getItemId())
        {
            case MENUITEM_DELETE:
                deleteCommandDlg(index);
                break;

            default:
                return false;
        }

        return true;
    }

    /** This method is called when user presses the OK button at the bottom of the activity. */
    public void onOKPressed(View v)
    {
        finishEditActionActivity(RESULT_OK);
    }

    /** This method is called when user presses the cancel button at the bottom of the activity. */
    public void onCancelPressed(View v)
    {
        finishEditActionActivity(RESULT_CANCELED);
    }

    /** This method is called when user presses the "actionDown" radio button. */
    public void onActionDownClick(View v)
    {
        onActionPressed(BUTTON_PRESSED);
    }

    /** This method is called when user presses the "actionUp" radio button. */
    public void onActionUpClick(View v)
    {
        onActionPressed(BUTTON_RELEASED);
    }

    /** User pressed the new command button. */
    public void onNewCommandButtonPressed(View v)
    {
        // -1 means no action type chosen yet; it is used as an array index below and would throw.
        if (mSelectedActionType == -1)
            return;
        // The edits of the shown command are written back first, as a list click does.
        saveCommand();
        // The new command becomes the selected one, so the detail panel opens on it straight away.
        mSelectedCommand = mPolygon.mAction[mSelectedActionType].addNewEmptyCommand();
        displayCommand();
    }

    public void onApplyChangesPressed(View v)
    {
        saveCommand();
        displayCommand(); // set new strings in button
    }

    public void onKeyDownButtonPressed(View v)
    {
        keySelect(true);
    }

    public void onKeyUpButtonPressed(View v)
    {
        keySelect(false);
    }

    public void onAttitudeControllingClick(View v)
    {
        if (((CheckBox) findViewById(R.id.attitudeControl)).isChecked())
            OpenAttitudeControlDlg();
    }

    /** Write the current polygon to XML and return the result. */
    private void finishEditActionActivity(int result)
    {
        Intent intent = null;

        if (result == RESULT_OK)
        {
            // An unticked checkbox discards any direction set in the dialog, so OK stores the
            // polygon with attitude control off.
            if (!(((CheckBox) findViewById(R.id.attitudeControl)).isChecked()))
                mPolygon.mAttitudeControl.mDirection = AttitudeControl.NO_ATTITUDE_CONTROL;

            mPolygon.mVisibility = ((CheckBox) findViewById(R.id.isVisible)).isChecked();
            mPolygon.mClickable = ((CheckBox) findViewById(R.id.isClickable)).isChecked();

            // The command on screen is saved last, after the checkbox values, so its edits are
            // part of the encoded XML.
            saveCommand();

            String actionXML = new XMLEncode(this, null).getPolygonXML(mPolygon);
            intent = new Intent();
            intent.putExtra(ACTION_XML_KEY, actionXML);

            // Only OK returns XML; cancel returns no intent, so the caller must keep its own copy.
            setResult(result, intent);
        }
        else
            setResult(result);

        finish();
    }

    private void onActionPressed(int actionType)
    {
        // Saving uses the old action type and command index, so it must run before either is
        // changed.
        saveCommand();
        mSelectedActionType = actionType;
        mSelectedCommand = -1; // no command selected
        displayCommand();
    }

    /** Display one command within the selected Action. When this method is called, mSelectedCommand
     * points to the command which is to be displayed. If this value is -1 then no command is selected.
     * In this case, display an invitation to click one.
     */
    private void displayCommand()
    {
        // A new adapter is built on every call so the list shows the current command list and
        // selection highlight.
        setListAdapter(mAdapter = new CommandAdapter(mSelectedActionType));

        if (mSelectedCommand < 0)
        {
            // no command selected

            ((ScrollView) findViewById(R.id.scrollViewKeyDetail)).setVisibility(View.GONE);
            ((ScrollView) findViewById(R.id.scrollViewNoSelection)).setVisibility(View.VISIBLE);
        }
        else
        {
            // command selected

            ((ScrollView) findViewById(R.id.scrollViewKeyDetail)).setVisibility(View.VISIBLE);
            ((ScrollView) findViewById(R.id.scrollViewNoSelection)).setVisibility(View.GONE);

            // mSelectedCommand must be a valid index into the selected action's list here; every
            // path that sets it either clamps it to -1 or takes it from that list.
            Action.Command command = mPolygon.mAction[mSelectedActionType].mCommands.get(mSelectedCommand);

            // display the keyDown button
            if ((command.mKeyDown == 0))
                ((Button) findViewById(R.id.keyDownButton)).setText(""); // this button is for editing keyDown only
            else
            {
                try
                {
                    ((Button) findViewById(R.id.keyDownButton)).setText(XMLEncode.getKeyAttrString(command.mKeyDown));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ((Button) findViewById(R.id.keyDownButton)).setText("");
                }
            }

            // Must run after the keyDown button text is set, because it reads that text to decide
            // whether the pulse rows show.
            enablePulseControls();

            // display the pulse controls
            if (command.mPulseControlType == AttitudeControl.CONST_ALL)
            {
                // const (all) pulse
                ((CheckBox) findViewById(R.id.pulse)).setChecked(true);
                ((EditText) findViewById(R.id.pulseInterval)).setText("" + command.mConstAllInterval);
            }
            else
                ((CheckBox) findViewById(R.id.pulse)).setChecked(false);

            // display the keyUp button
            if (command.mKeyUp == 0)
                ((Button) findViewById(R.id.keyUpButton)).setText("");
            else
            {
                try
                {
                    ((Button) findViewById(R.id.keyUpButton)).setText(XMLEncode.getKeyAttrString(command.mKeyUp));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    ((Button) findViewById(R.id.keyUpButton)).setText("");
                }
            }

            if (command.mVibrateTimeMilis <= 0)
                ((EditText) findViewById(R.id.editVibrateTime)).setText("");
            else
                ((EditText) findViewById(R.id.editVibrateTime)).setText("" + command.mVibrateTimeMilis);

            ((EditText) findViewById(R.id.editPlaySound)).setText(command.mSoundFileName);

            ((EditText) findViewById(R.id.editLink)).setText(command.mLink);

            // The link row is shown only for released commands.
            if (mSelectedActionType == BUTTON_RELEASED)
                ((TableRow) findViewById(R.id.linkRow)).setVisibility(View.VISIBLE);
            else
                ((TableRow) findViewById(R.id.linkRow)).setVisibility(View.GONE);
        }
    }

    private void keySelect(final boolean isKeyDown)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.EditActionActivity_SelectKey));
        builder.setItems(XMLDecode.ALL_KEYS, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String keyCodeString = XMLDecode.ALL_KEYS[which];

                // Choosing no_input clears the button; an empty text is stored as key code 0.
                if (keyCodeString.equalsIgnoreCase("no_input"))
                    keyCodeString = ""; // map silently to no_input

                if (isKeyDown)
                {
                    ((Button) findViewById(R.id.keyDownButton)).setText(keyCodeString);
                    // Picking a keyDown key can make the pulse rows appear or disappear at once.
                    enablePulseControls();
                }
                else
                    ((Button) findViewById(R.id.keyUpButton)).setText(keyCodeString);
            }
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }

    /** Save the selected command, read from the currently displayed values on the screen. */
    private boolean saveCommand()
    {
        // With no selection there is nothing to write back; the result is always true.
        if ((mSelectedActionType == -1) || (mSelectedCommand == -1))
            return true;

        // read values on screen

        // keyDown

        String keyDownString = ((Button) findViewById(R.id.keyDownButton)).getText().toString();
        int keyDown = 0;
        if (!keyDownString.isEmpty())
            keyDown = XMLDecode.decodeKeyAttr(keyDownString);

        // pulse controls

        int pulseControlType = AttitudeControl.NO_PULSE_CONTROL;
        // The default interval is stored when pulse is off or its interval text does not parse.
        int constAllInterval = AttitudeControl.DEFAULT_CONST_ALL_INTERVAL;

        try
        {
            if (((CheckBox) findViewById(R.id.pulse)).isChecked())
            {
                pulseControlType = AttitudeControl.CONST_ALL;
                // A blank or non-numeric interval raises NumberFormatException, which turns pulse
                // off rather than storing a bad value.
                constAllInterval = Integer.valueOf(((EditText) findViewById(R.id.pulseInterval)).getText().toString().trim());
            }
        } catch (NumberFormatException e)
        {
            e.printStackTrace();
            pulseControlType = 0;
        }

        // keyUp

        String keyUpString = ((Button)findViewById(R.id.keyUpButton)).getText().toString();
        int keyUp = 0;
        if (!keyUpString.isEmpty())
            keyUp = XMLDecode.decodeKeyAttr(keyUpString);

        // vibrate time, in milliseconds

        int vibrateTimeMilis = 0;

        try
        {
            // A blank vibrate field parses as an error and is stored as 0, which displayCommand
            // shows as empty.
            vibrateTimeMilis = Integer.valueOf(((EditText) findViewById(R.id.editVibrateTime)).getText().toString().trim());
        } catch (Exception e)
        {
            e.printStackTrace();
            vibrateTimeMilis = 0;
        }

        // sound file name, if any
        String soundFileName = ((EditText) findViewById(R.id.editPlaySound)).getText().toString().trim();

        // URL link, if any
        String link = ((EditText) findViewById(R.id.editLink)).getText().toString().trim();

        // update the command

        Action.Command command = mPolygon.mAction[mSelectedActionType].mCommands.get(mSelectedCommand);

        // make note of the current keyDown and keyUp values

        int oldKeyDown = command.mKeyDown;
        // The old keys are kept so matching commands in the other action can be renamed below.
        int oldKeyUp = command.mKeyUp;

        // fill the command values with the new values

        command.mKeyDown = keyDown;
        command.mKeyUp = keyUp;
        command.mPulseControlType = pulseControlType;
        command.mConstAllInterval = constAllInterval;
        command.mVibrateTimeMilis = vibrateTimeMilis;
        command.mSoundFileName = soundFileName;
        command.mLink = link;

        // if keyDown value has changed in a button pressed command, update the matching
        // keyUp values of the button released commands also (and vice versa)

        switch (mSelectedActionType)
        {
            // Pressed and released lists are kept paired by key: if a pressed command's keyDown
            // changes from A to B, every released command whose keyUp was A now uses B.
            case BUTTON_PRESSED: // button is pressed
                setKeyUp(BUTTON_RELEASED, oldKeyDown, command.mKeyDown);
                break;

            case BUTTON_RELEASED: // button is released
                setKeyDown(BUTTON_PRESSED, oldKeyUp, command.mKeyUp);
                break;
        }

        return true;
    }

    /** Set all up commands with keyCode's <code>from</code> to keyCode <code>to</code>.*/
    private void setKeyUp(int selectedAction, int from, int to)
    {
        // Every command matching from is changed, not just one; when from equals to nothing
        // changes, and a from of 0 (no key) pairs with no command.
        Action action = mPolygon.mAction[selectedAction];

        for (Action.Command tempCommand : action.mCommands)
        {
            if (from != 0 && tempCommand.mKeyUp == from)
                tempCommand.mKeyUp = to;
        }
    }

    /** Set all down commands with keyCode's <code>from</code> to keyCode <code>to</code>.*/
    private void setKeyDown(int selectedAction, int from, int to)
    {
        Action action = mPolygon.mAction[selectedAction];

        for(Action.Command tempCommand : action.mCommands)
        {
            if(from != 0 && tempCommand.mKeyDown == from)
                tempCommand.mKeyDown = to;
        }
    }

    private void deleteCommandDlg(final int pos)
    {
        MessageDlg.CancelListener cancelListener = new MessageDlg.CancelListener()
        {
            @Override
            public void cancelPressed()
            {
            }
        };

        MessageDlg.OKListener okListener = new MessageDlg.OKListener()
        {
            @Override
            public void okPressed(String result)
            {
                // The index is captured when the menu opens; the list is not redrawn before OK, so
                // it still matches.
                deleteCommand(pos);
            }
        };

        MessageDlg dlg = new MessageDlg(this, null, cancelListener, okListener, null);
        dlg.setTitle(R.string.EditActionActivity_DeleteTitle);
        dlg.setMessage(getString(R.string.EditActionActivity_DeleteQuestion));
        dlg.show();
    }

    private void deleteCommand(int commandNum)
    {
        // The edits of the shown command are written back before the list changes.
        saveCommand();
        mPolygon.mAction[mSelectedActionType].mCommands.remove(commandNum);

        // After removal the old index may be past the end of the list, so the selection is
        // cleared.
        mSelectedCommand = -1; // no command selected after delete
        displayCommand();
    }

    private void OpenAttitudeControlDlg()
    {
        // The dialog edits mPolygon.mAttitudeControl in place; the checkbox is refreshed from it
        // however the dialog closes.
        AttitudeControlSettingsDlg dlg = new AttitudeControlSettingsDlg(EditActionActivity.this, mPolygon.mAttitudeControl,
            new AttitudeControlSettingsDlg.DismissListener()
            {
                @Override
                public void onDismiss(boolean ok)
                {
                    // update the checkbox: if direction == none, uncheck; otherwise, check
                    ((CheckBox) findViewById(R.id.attitudeControl)).setChecked(mPolygon.mAttitudeControl.mDirection != AttitudeControl.NO_ATTITUDE_CONTROL);
                }
            });
        dlg.show();
    }

    /** Enable or disable controls on the screen depending on whether the key down is null.
     * If keyDown is null, we hide the Pulse checkbox and the Pulse interval controls.
     */
    private void enablePulseControls()
    {
        // Empty keyDown text means key code 0, for which pulse has no meaning and its rows are
        // hidden.
        int enablePulse = !(((Button) findViewById(R.id.keyDownButton)).getText().toString().isEmpty()) ? View.VISIBLE : View.GONE;

        ((TableRow) findViewById(R.id.rowPulse)).setVisibility(enablePulse);
        ((TableRow) findViewById(R.id.rowPulseInterval)).setVisibility(enablePulse);
    }

    class CommandAdapter extends ArrayAdapter<Action.Command>
    {
        public CommandAdapter(int selectedAction)
        {
            super(EditActionActivity.this, R.layout.command_row, mPolygon.mAction[selectedAction].mCommands);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            View row = convertView;
            if (row == null)
                row = getLayoutInflater().inflate(R.layout.command_row, parent, false);

            // Reads the activity's current action type rather than the constructor argument; both
            // match because the adapter is rebuilt whenever the type changes.
            Action.Command command = mPolygon.mAction[mSelectedActionType].mCommands.get(position);

            if (command.mKeyDown == 0)
                ((LinearLayout) row.findViewById(R.id.linearLayoutKeyDown)).setVisibility(View.GONE);
            else
            {
                ((LinearLayout) row.findViewById(R.id.linearLayoutKeyDown)).setVisibility(View.VISIBLE);
                try
                {
                    ((TextView) row.findViewById(R.id.keyDownCode)).setText(XMLEncode.getKeyAttrString(command.mKeyDown));
                } catch (Exception e)
                {
                    ((TextView) row.findViewById(R.id.keyDownCode)).setText("???");
                    e.printStackTrace();
                }
            }

            if (command.mKeyUp == 0)
                ((LinearLayout) row.findViewById(R.id.linearLayoutKeyUp)).setVisibility(View.GONE);
            else
            {
                ((LinearLayout) row.findViewById(R.id.linearLayoutKeyUp)).setVisibility(View.VISIBLE);
                try
                {
                    ((TextView) row.findViewById(R.id.keyUpCode)).setText(XMLEncode.getKeyAttrString(command.mKeyUp));
                } catch (Exception e)
                {
                    ((TextView) row.findViewById(R.id.keyUpCode)).setText("???");
                    e.printStackTrace();
                }
            }

            // A command without a system command has its row hidden.
            if (command.mSystemCommand == Action.SYSTEM_NULL)
                ((LinearLayout) row.findViewById(R.id.linearLayoutSystemCommand)).setVisibility(View.GONE);
            else
            {
                ((LinearLayout) row.findViewById(R.id.linearLayoutSystemCommand)).setVisibility(View.VISIBLE);
                try
                {
                    ((TextView) row.findViewById(R.id.systemCode)).setText(XMLEncode.getSystemAttrString(command.mSystemCommand));
                } catch (Exception e)
                {
                    ((TextView) row.findViewById(R.id.systemCode)).setText("???");
                    e.printStackTrace();
                }
            }

            if (command.mJumpTo.isEmpty())
                ((LinearLayout) row.findViewById(R.id.linearLayoutJumpTo)).setVisibility(View.GONE);
            else
            {
                ((LinearLayout) row.findViewById(R.id.linearLayoutJumpTo)).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.jumpTo)).setText(command.mJumpTo);
            }

            if (command.mSoundFileName.isEmpty())
                ((LinearLayout) row.findViewById(R.id.linearLayoutPlaySound)).setVisibility(View.GONE);
            else
            {
                ((LinearLayout) row.findViewById(R.id.linearLayoutPlaySound)).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.playSound)).setText(command.mSoundFileName);
            }

            if (command.mVibrateTimeMilis <= 0)
                ((LinearLayout) row.findViewById(R.id.linearLayoutVibrate)).setVisibility(View.GONE);
            else
            {
                ((LinearLayout) row.findViewById(R.id.linearLayoutVibrate)).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.vibrateTime)).setText("" + command.mVibrateTimeMilis);
            }

            if (command.mLink.isEmpty())
                ((LinearLayout) row.findViewById(R.id.linearLayoutLink)).setVisibility(View.GONE);
            else
            {
                ((LinearLayout) row.findViewById(R.id.linearLayoutLink)).setVisibility(View.VISIBLE);
                ((TextView) row.findViewById(R.id.link)).setText(command.mLink);
            }

            // Views are recycled, so the background is set for every row and not only the selected
            // one.
            setBackgroundResource(row, position == mSelectedCommand);

            return row;
        }

        public void setBackgroundResource(View v, boolean isSelected)
        {
            if (isSelected)
                v.setBackgroundResource(R.drawable.list_row_selected);
            else
                v.setBackgroundResource(R.drawable.list_row_normal);
        }
    }
}
