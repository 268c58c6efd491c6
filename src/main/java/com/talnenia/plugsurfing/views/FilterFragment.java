/*
 * Drives the charging-station filter screen. It offers plug types, charging speeds and providers,
 * keeps the chosen values and two payment switches in per-user shared preferences, and asks the
 * server how many stations match. On creation it first replays the last stored request. It then
 * loads the option lists, restores the saved selections onto the buttons and switches, and only
 * afterwards attaches the switch listeners. A select-box click opens a DialogFragmentFilterView
 * whose result returns through onItemClicked; that saves the selection, rebuilds the JSON
 * fragments held in fields and sends them joined by makeFilterCall. Each request shows a blocking
 * spinner that taskCompletionResult dismisses before writing the result count.
 */
package com.talnenia.plugsurfing.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talnenia.plugsurfing.api.APIManager;
import com.talnenia.plugsurfing.api.APIObject;
import com.talnenia.plugsurfing.api.FilterResultAPIObject;
import com.talnenia.plugsurfing.database.DatabaseCommands;
import com.talnenia.plugsurfing.datatypes.ChargingStation;
import com.talnenia.plugsurfing.datatypes.FilterObject;
import com.talnenia.plugsurfing.global.ChargingStationManager;
import com.talnenia.plugsurfing.global.GlobalDefines;
import com.talnenia.plugsurfing.helpers.PlugsurfingFragment;
import com.talnenia.plugsurfing.jsonparser.JsonParser;
import com.talnenia.plugsurfing.novofleet.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class FilterFragment extends PlugsurfingFragment
        implements View.OnClickListener,
        GlobalDefines.TaskDelegate, CompoundButton.OnCheckedChangeListener,
        DialogFragmentFilterView.DialogFragmentFilterViewClickListener {

    /**
     * Selection flags by position in chargingSpeedStringSet; position i is sent as speed id i+1.
     * onClick and setSelectboxTitles rebuild it, the latter only when a speed is selected, so it
     * can stay null until then.
     */
    boolean[] chargingSpeedArraySelected;
    private Button selectCarSelectbox;
    private Button plugTypeSelectbox;
    private Button chargingSpeedSelectbox;
    private Button providersSelectbox;
    private boolean onlyLiveDataSelected; // currently not needed
    /**
     * Selected entries per select box. setInitialFilters swaps any missing stored set for an empty
     * HashSet so contains() and size() work. onItemClicked replaces a set with a new one on each
     * dialog result.
     */
    private Set<String> selectCarStringSetSelected;
    private Set<String> plugTypeStringSetSelected;
    private Set<String> chargingSpeedStringSetSelected;
    private Set<String> providersStringSetSelected;
    /**
     * Full option lists offered in the dialogs. Speeds and providers are Lists so that one
     * position names the same entry in the dialog, in the flag arrays and, for speeds, in the id
     * sent.
     */
    private Set<String> plugTypeStringSet;
    private List<String> chargingSpeedStringSet;
    private List<String> providersStringSet;
    private Set<String> selectCarStringSet;
    /**
     * Suffix of every per-user preference key. With no stored user name it is null, and Java
     * concatenation then yields keys such as "completeFilterStringnull".
     */
    private String savedUsername;
    private Switch s1, rfidPayableSwitch, plugSurfingPayableSwitch;
    /**
     * Progress dialog of the latest request; each makeFilterAPICall replaces it and
     * taskCompletionResult dismisses it.
     */
    private ProgressDialog prog;
    /**
     * Root of the inflated layout, used later for the result text view and for the window token
     * when hiding the keyboard.
     */
    private View view;
    /**
     * Payment switch states as objects. assignFilter unboxes them, so setInitialFilters or
     * onCheckedChanged must have set them before it runs.
     */
    private Boolean rfidPayable, plugSurfingPayableOnly;
    /**
     * Ready-made JSON member fragments for the next makeFilterCall; an empty string means that
     * member is left out of the object.
     */
    private String rfidPayableString, plugSurfingPayableOnlyFilterString, plugsString, speedsString, providersString;
    private int[] filterSpeedsIdsFromSelectboxIndex, filterProvidersIdsFromDatabase;
    HashSet<Integer> selectCarSelectedIndizes;
    /**
     * Provider flags by position in providersStringSet, written by onClick, setSelectboxTitles and
     * onItemClicked case 3. The providers fragment itself is built from the selected names, not
     * from these flags.
     */
    boolean[] providersArraySelected;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Replays the stored request, inflates the screen, loads options and saved selections, then
     * wires listeners. Any exception on the way is printed and whatever view exists is returned,
     * which is null if the failure came before inflation.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initialize strings
        speedsString = new String();
        providersString = new String();
        plugsString = new String();


        try {
            SharedPreferences sharedPref = getActivity().getSharedPreferences
                    ("shared-preferences", Context.MODE_PRIVATE);

            // The user name can be null; the per-user keys then still resolve, ending in "null".
            savedUsername = sharedPref.getString("user-name", null);
            // With no stored request the default "{}" is sent, an empty filter object.
            String filterString = sharedPref.getString("completeFilterString"+savedUsername,"{}");
            Log.e("filterString", filterString);
            FilterResultAPIObject filterResultApiObject = new FilterResultAPIObject(filterString);
            // The request for the saved filter starts before the layout is inflated; its answer
            // fills the result count on the overview text.
            makeFilterAPICall(filterResultApiObject);

            view = inflater.inflate(R.layout.filterview_fragment, container, false);
            rfidPayableSwitch = (Switch) view.findViewById(R.id.rfidPayableSwitch);
            plugSurfingPayableSwitch = (Switch) view.findViewById(R.id.plugSurfingPayableSwitch);

            // The stored switches' fragments, so that a later change of another selection keeps them.
            plugSurfingPayableOnlyFilterString = createBooleanFilterStringForJson("plugSurfingPayableApp", sharedPref.getBoolean("filter-plugsurfingpayables-boolean"+savedUsername, false));
            rfidPayableString = createBooleanFilterStringForJson("plugSurfingPayableRfid", sharedPref.getBoolean("filter-rfidpayable-boolean"+savedUsername, false));

            plugTypeSelectbox = (Button) view.findViewById(R.id.plugtypesSelectbox);
            plugTypeSelectbox.setOnClickListener(this);
            chargingSpeedSelectbox = (Button) view.findViewById(R.id.chargingSpeedsSelectbox);
            chargingSpeedSelectbox.setOnClickListener(this);
            providersSelectbox = (Button) view.findViewById(R.id.providersSelectbox);
            providersSelectbox.setOnClickListener(this);

            // Option lists must be loaded first, because setInitialFilters calls
            // setSelectboxTitles, which sizes its flag arrays from chargingSpeedStringSet and
            // providersStringSet.
            setSelectboxValues(); //get all possible filtervalues
            setInitialFilters(); //get selected filtervalues

            // Listeners are attached only after setSelectboxTitles has restored the switches with
            // setChecked. Restoring them therefore does not reach onCheckedChanged or send an
            // extra request.
            if (s1 != null)
                s1.setOnCheckedChangeListener(this);
            if (rfidPayableSwitch != null)
                rfidPayableSwitch.setOnCheckedChangeListener(this);
            if (plugSurfingPayableSwitch != null)
                plugSurfingPayableSwitch.setOnCheckedChangeListener(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;

    }

    /**
     * Rebuilds the speeds, plugs and providers fragments from the current selection and leaves
     * each empty when nothing is chosen. Each builder trims its last character and would otherwise
     * cut its opening bracket. The providers check has no null test and relies on
     * setInitialFilters having left an empty set.
     */
    public void setStrings(){
        speedsString = "";
        providersString = "";
        plugsString = "";

        // Speeds count as chosen only if some flag is true; flags [false,false] leave speedsString
        // empty.
        Boolean containsSelectedValues = false;
        if (chargingSpeedArraySelected != null) {
            for (int i = 0; i < chargingSpeedArraySelected.length; i++) {
                if (chargingSpeedArraySelected[i]) {
                    containsSelectedValues = true;
                    break;
                }
            }
        }
        if (containsSelectedValues) {
            speedsString = createSpeedsArrayFilterStringsForJson("speeds", chargingSpeedArraySelected);
        }
        if (plugTypeStringSetSelected != null && plugTypeStringSetSelected.size() > 0) {
            plugsString = createPlugsFilterStringForJson(plugTypeStringSetSelected);
        }

        if (providersStringSetSelected.size() > 0) {
            providersString = createProvidersArrayFilterStringsForJson("providers", providersStringSetSelected);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // A switch change updates its flag and fragment, saves every selection through
        // assignFilter, rebuilds the other fragments and sends a new request. This method's own
        // put or remove of the switch key is committed once at the end, after assignFilter's
        // commit.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        switch (buttonView.getId()) {
            case R.id.rfidPayableSwitch:
                if (isChecked) {
                    rfidPayable = true;
                    // createBooleanFilterStringForJson also writes rfidPayableString itself. The
                    // fragment must hold the new value before makeFilterCall reads it.
                    rfidPayableString =  createBooleanFilterStringForJson("plugSurfingPayableRfid",true);
                    assignFilter();
                    setStrings();
                    makeFilterCall();
                    editor.putBoolean("filter-rfidpayable-boolean"+savedUsername,rfidPayable);
                } else {
                    rfidPayable = false;
                    assignFilter();
                    setStrings();
                    // Unchecked yields an empty fragment, so the RFID member is dropped from the
                    // next request. This runs after setStrings, which does not touch it, and
                    // before makeFilterCall.
                    rfidPayableString = createBooleanFilterStringForJson("plugSurfingPayableRfid",false);
                    editor.remove("filter-rfidpayable-boolean"+savedUsername);
                    makeFilterCall();
                }
                break;

            case R.id.plugSurfingPayableSwitch:

                if (isChecked) {
                    // Same flow as the RFID switch, using the app-payment member name and key.
                    plugSurfingPayableOnlyFilterString =  createBooleanFilterStringForJson("plugSurfingPayableApp",true);
                    plugSurfingPayableOnly = true;
                    assignFilter();
                    setStrings();
                    editor.putBoolean("filter-plugsurfingpayables-boolean"+savedUsername,plugSurfingPayableOnly);
                    makeFilterCall();
                } else {
                    plugSurfingPayableOnlyFilterString =  createBooleanFilterStringForJson("plugSurfingPayableApp",false);
                    plugSurfingPayableOnly = false;
                    assignFilter();
                    setStrings();
                    editor.remove("filter-plugsurfingpayables-boolean"+savedUsername);
                    makeFilterCall();
                }
                break;
        }
        editor.commit();
    }

    /**
     * Joins the six fragments currently held in fields into one JSON object and sends it.
     * createCompleteFilterStringForJson also stores that object for the user.
     */
    public void makeFilterCall(){

        // The availability slot is always passed empty here.
        String completeFilterString = createCompleteFilterStringForJson(
                speedsString,
                plugSurfingPayableOnlyFilterString,
                plugsString,
                rfidPayableString,
                providersString,
                "");

        FilterResultAPIObject filterResultApiObject = new FilterResultAPIObject(completeFilterString);
        makeFilterAPICall(filterResultApiObject);

    }


    /**
     * Loads the option lists from shared preferences. Stored charging-speed entries become range
     * labels, and an empty list is used wherever a set is not stored.
     */
    private void setSelectboxValues() {

        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences",
                Context.MODE_PRIVATE);
        Set<String> plugTypeStringset = sharedPref.getStringSet("plugtypesStringset", null);
        Set<String> chargingSpeedsStringset = sharedPref.getStringSet("chargingSpeedStringset", null);

        // A set that is not stored counts as empty.
        List<String> chargingSpeedsSortedList_temp = new ArrayList<String>(chargingSpeedsStringset != null ? chargingSpeedsStringset : new HashSet<String>());
        List<String> chargingSpeedsSortedList = new ArrayList<String>();
        // Sorting is plain string order. The label ranges follow it, and so does the position i
        // whose i+1 is later sent as a speed id.
        Collections.sort(chargingSpeedsSortedList_temp);

        StringBuilder sb = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        StringBuilder sbFinal = new StringBuilder();

        // Each label uses the value of the next entry, the entry's own value, or both. With
        // entries sorted as "a11","a22","a50" the labels are "< 22.0 kW", ">=22 kW and <50 kW" and
        // ">= 50 kW". The first label shows the next value parsed as a Double, not its own.
        for (int i = 0; i < chargingSpeedsSortedList_temp.size(); i++) {

            sb = new StringBuilder(chargingSpeedsSortedList_temp.get(i));
            if(i < chargingSpeedsSortedList_temp.size() - 1) {
                sb2 = new StringBuilder(chargingSpeedsSortedList_temp.get(i + 1));
            }
            else {
                sb2 = new StringBuilder();
            }

            sbFinal = new StringBuilder();
            // The first character of every entry is dropped before it is shown or parsed.
            // Double.valueOf throws on a remainder that is not a number, which ends onCreateView's
            // setup in its catch.
            sb.delete(0, 1);
            sb2.delete(0, 1);

            if (i == 0 && sb2.length() > 0) {
                // A single stored entry has no next one; it takes the last entry's label below.
                sbFinal.append("< " + Double.valueOf(sb2.toString()));

            } else if (i > 0 && i < chargingSpeedsSortedList_temp.size()-1) {
                sbFinal.append(">=" + sb + " kW and <" + sb2);
            }
            else if(i == chargingSpeedsSortedList_temp.size() - 1){
                sbFinal.append(">= " + sb);

            }
            // Every stored entry gets exactly one label, so chargingSpeedStringSet has one item
            // per speed in sorted order.
            chargingSpeedsSortedList.add(sbFinal + " kW");
        }
        Set<String> providersStringset = sharedPref.getStringSet("providersStringset", null);

        List<String> providersStringsetList = new ArrayList<String>();
        // The car list is fixed in code, five names, held in a HashSet whose iteration order is
        // not the insertion order.
        selectCarStringSet = new HashSet<String>();
        selectCarStringSet.add("Renault Zoe");
        selectCarStringSet.add("Tesla Model S (60)");
        selectCarStringSet.add("Tesla Model S (85)");
        selectCarStringSet.add("Volkswagen e-up!");
        selectCarStringSet.add("Renault Twizy");

        plugTypeStringSet = new HashSet<String>();
        // Missing stored sets become empty collections, so the dialog then offers no options.
        plugTypeStringSet.addAll(plugTypeStringset != null ? plugTypeStringset : new HashSet<String>());

        chargingSpeedStringSet = new ArrayList<String>();
        chargingSpeedStringSet.addAll(chargingSpeedsSortedList);

        providersStringSet = new ArrayList<String>();
        providersStringSet.addAll(providersStringset != null ? providersStringset : providersStringsetList);

    }

    /**
     * Loads the saved selections and switch flags under the user's keys, turns each missing set
     * into an empty one, and shows the result on the select boxes.
     */
    private void setInitialFilters() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences",
                Context.MODE_PRIVATE);
        String locationString = sharedPref.getString("filter-location-string", "");
        selectCarStringSetSelected = sharedPref.getStringSet("filter-selectcar-stringset"+savedUsername, null);
        chargingSpeedStringSetSelected = sharedPref.getStringSet("filter-chargingspeed-stringset"+savedUsername, null);
        plugTypeStringSetSelected = sharedPref.getStringSet("filter-plugtype-stringset"+savedUsername, null);
        providersStringSetSelected = sharedPref.getStringSet("filter-providers-stringset"+savedUsername, null);
        rfidPayable = sharedPref.getBoolean("filter-rfidpayable-boolean"+savedUsername, false);
        plugSurfingPayableOnly = sharedPref.getBoolean("filter-plugsurfingpayables-boolean"+savedUsername, false);

        if (locationString != null)
            locationString.length();
        // Empty sets keep the later contains() and size() calls in onClick and setStrings from
        // meeting null.
        if (plugTypeStringSetSelected == null) {
            plugTypeStringSetSelected = new HashSet<String>();
        }
        if (selectCarStringSetSelected == null) {
            selectCarStringSetSelected = new HashSet<String>();
        }
        if (providersStringSetSelected == null) {
            providersStringSetSelected = new HashSet<String>();
        }
        if (chargingSpeedStringSetSelected == null) {
            chargingSpeedStringSetSelected = new HashSet<String>();
        }
        if (providersStringSetSelected == null) {
            providersStringSetSelected = new HashSet<String>();
        }

        setSelectboxTitles();
    }

    /**
     * Builds the speeds member from the flags, sending position i as id i+1. For example, flags
     * [false,true,true] give "speeds": \n [2,3].
     */
    private String createSpeedsArrayFilterStringsForJson(String name, boolean[] arrayFilterStrings){

        StringBuilder speedsString = new StringBuilder();
        speedsString.append("\"" + name + "\": \n [");

        for (int i = 0; i < arrayFilterStrings.length; i++) {
            if (arrayFilterStrings[i])
                speedsString.append((i + 1) + ",");
        }

        // Removes the trailing comma. With no flag set it would remove the opening bracket
        // instead, so callers invoke this only when some flag is true.
        speedsString.deleteCharAt(speedsString.length() - 1);
        speedsString.append("]");

        return speedsString.toString();



    }

    /**
     * Looks up each selected provider name in the local database and lists every id it returns,
     * unquoted. For example, names mapping to ids 4, 7 and 9 give "providers": \n [4,7,9], in the
     * set's iteration order.
     */
    private String createProvidersArrayFilterStringsForJson(String name, Set<String> providerStringSetSelected){
        StringBuilder providersString = new StringBuilder();
        providersString.append("\"" + name + "\": \n [");
        DatabaseCommands dbActions  =  new DatabaseCommands(getActivity());

        for(String providerName : providerStringSetSelected){
            ArrayList<String> providersList = dbActions.getProviders(providerName);
            for(int i = 0; i<providersList.size(); i++) {
                providersString.append(providersList.get(i) + ",");
            }


        }

        // Drops the last comma. If no name yields any id, this removes the opening bracket
        // instead.
        providersString.deleteCharAt(providersString.length() - 1);
        providersString.append("]");

        return providersString.toString();


    }

    /**
     * Lists the selected plug names as quoted JSON strings, in set iteration order; a set of X and
     * Y gives "plugs": ["X","Y"]. An empty set would lose the opening bracket, so every caller
     * checks size() > 0 first.
     */
    private String createPlugsFilterStringForJson(Set<String> plugs) {
        StringBuilder sb = new StringBuilder();

            sb.append("\"plugs\": [");
            for (String plugsString : plugs)
                sb.append("\"" + plugsString + "\",");

        sb = sb.deleteCharAt(sb.length() - 1);
        sb.append("]");
        return sb.toString();

    }

    /**
     * Returns "name": 1 for true and an empty string for false, so a false flag is omitted rather
     * than sent as 0. For the two payment member names it also stores the result in the matching
     * fragment field.
     */
    private String createBooleanFilterStringForJson(String name, Boolean value){

        StringBuilder sb = new StringBuilder();
        sb.append("\"" + name + "\": ");

        // The Boolean is unboxed here, so a null value throws.
        if (value) {
            sb.append("1");

        } else {
            sb = new StringBuilder();
        }

        if(name.equals("plugSurfingPayableApp")){
            plugSurfingPayableOnlyFilterString = sb.toString();
        }

        if(name.equals("plugSurfingPayableRfid")){
            rfidPayableString = sb.toString();
        }


        return sb.toString();
    }

    /**
     * Joins the non-empty fragments, in parameter order, inside braces. It saves the result under
     * completeFilterString plus the user name, which onCreateView replays next time, then logs and
     * returns it.
     */
    public String createCompleteFilterStringForJson(String speeds, String plugSurfingPayableOnly, String plugs, String rfidPayable,
                                                    String providers, String availability) {


        // Each non-empty part gets a trailing comma, so the last comma sits just before the
        // closing brace whenever any part is present.
        if(speeds.length()>0)
            speeds += ",";
        if(plugSurfingPayableOnly.length()>0)
            plugSurfingPayableOnly += ",";
        if(plugs.length()>0)
            plugs += ",";
        if(rfidPayable.length()>0)
            rfidPayable += ",";
        if(providers.length()>0)
            providers += ",";
        if(availability.length()>0)
            availability += ",";


        // With only speeds "speeds": \n [2], this builds { \n"speeds": \n [2],} and the deletion
        // below yields { \n"speeds": \n [2]}. With every part empty the text is { \n} and the
        // deleted character is the newline, giving { }.
        StringBuilder sb = new StringBuilder("{ \n" + speeds + plugSurfingPayableOnly + plugs + rfidPayable + providers + availability + "}");
        // drop the trailing comma before the closing brace
        sb.deleteCharAt((sb.length() - 2));



        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("completeFilterString"+savedUsername, sb.toString());
        editor.commit();

        Log.e("completeFilterString", sb.toString());
        return sb.toString();

    }


    /**
     * Shows the current selections on the three select boxes, joining several entries with
     * newlines in set iteration order and showing dummy_empty when none is chosen. For speeds and
     * providers it also rebuilds the flag arrays against the option lists, but only when something
     * is selected; otherwise the previous array stays.
     */
    private void setSelectboxTitles() {
        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences",
                Context.MODE_PRIVATE);

        if (plugTypeStringSetSelected != null && plugTypeStringSetSelected.size() >0) {

            if (plugTypeStringSetSelected.size() > 1) {

                StringBuilder sb = new StringBuilder();
                Boolean firstEntry = true;
                // create overview string of plug types
                for (String plugType : plugTypeStringSetSelected) {
                    if (firstEntry) {
                        sb.append(plugType);
                        firstEntry = false;
                    } else {
                        sb.append("\n" + plugType);
                    }
                }
                plugTypeSelectbox.setText(sb);
            } else {
                // only one plug type selected
                for (String plugType : plugTypeStringSetSelected) {
                    plugTypeSelectbox.setText(plugType);
                    break;

                }
            }
        } else {
            // no plug type selected
            plugTypeSelectbox.setText(R.string.dummy_empty);
        }

        if (chargingSpeedStringSetSelected != null && chargingSpeedStringSetSelected.size() >0) {

            Set<Integer> chargingSpeedSelectedIndizes = new HashSet<>();
            String[] chargingSpeedArray = new String[chargingSpeedStringSet.size()];
            // Flags follow chargingSpeedStringSet order, the same order onClick uses. A position
            // therefore matches across the dialog list, this array and the speed id.
            chargingSpeedArraySelected = new boolean[chargingSpeedStringSet.size()];
            int chargingSpeedCount = 0;

            for (String chargingSpeed : chargingSpeedStringSet) {
                if (chargingSpeedStringSetSelected.contains(chargingSpeed)) {
                    chargingSpeedArraySelected[chargingSpeedCount] = true;
                    chargingSpeedSelectedIndizes.add(chargingSpeedCount);
                } else {
                    chargingSpeedArraySelected[chargingSpeedCount] = false;
                }
                chargingSpeedArray[chargingSpeedCount] = chargingSpeed;
                chargingSpeedCount++;
            }


            if (chargingSpeedStringSetSelected.size() > 1) {
                StringBuilder sb = new StringBuilder();
                Boolean firstEntry = true;
                // create overview string of charging speeds
                for (String chargingSpeed : chargingSpeedStringSetSelected) {
                    if (firstEntry) {
                        sb.append(chargingSpeed);
                        firstEntry = false;
                    } else {
                        sb.append("\n" + chargingSpeed);
                    }
                }
                chargingSpeedSelectbox.setText(sb);
            } else {
                // only one charging speed selected
                for (String chargingSpeed : chargingSpeedStringSetSelected) {
                    chargingSpeedSelectbox.setText(chargingSpeed);
                    break;

                }
            }
        } else {
            // no charging speed selected
            chargingSpeedSelectbox.setText(R.string.dummy_empty);
        }

        if (providersStringSetSelected != null && providersStringSetSelected.size() >0) {

            Set<Integer> providersSelectedIndizes = new HashSet<>();
            String[] providersArray = new String[providersStringSet.size()];
             // Same position rule, against providersStringSet.
             providersArraySelected = new boolean[providersStringSet.size()];
            int providersCount = 0;

            for (String providers : providersStringSet) {
                if (providersStringSetSelected.contains(providers)) {
                    providersArraySelected[providersCount] = true;
                    providersSelectedIndizes.add(providersCount);
                } else {
                    providersArraySelected[providersCount] = false;
                }
                providersArray[providersCount] = providers;
                providersCount++;
            }


            if (providersStringSetSelected.size() > 1) {
                StringBuilder sb = new StringBuilder();
                Boolean firstEntry = true;
                // create overview string of providers
                for (String providers : providersStringSetSelected) {
                    if (firstEntry) {
                        sb.append(providers);
                        firstEntry = false;
                    } else {
                        sb.append("\n" + providers);
                    }
                }
                providersSelectbox.setText(sb);
            } else {
                // only one provider selected
                for (String providers : providersStringSetSelected) {
                    providersSelectbox.setText(providers);
                    break;

                }
            }
        } else {
            // no provider selected
            providersSelectbox.setText(R.string.dummy_empty);
        }
        // The switches are restored from preferences, not from the rfidPayable and
        // plugSurfingPayableOnly fields.
        rfidPayableSwitch.setChecked(sharedPref.getBoolean("filter-rfidpayable-boolean"+savedUsername, false));
        plugSurfingPayableSwitch.setChecked(sharedPref.getBoolean("filter-plugsurfingpayables-boolean"+savedUsername, false));
    }

    // save selected filters
    private void assignFilter() {

        // Set true if any selection or switch gets saved; the manager is then told a filter is
        // active.
        boolean filterActive = false;
        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // select car types
        if (selectCarStringSetSelected != null && selectCarStringSetSelected.size() > 0) {
            // Each non-empty selection is stored under its per-user key, and an empty or null one
            // has its key removed. A later setInitialFilters reads a missing key as nothing
            // selected.
            editor.putStringSet("filter-selectcar-stringset"+savedUsername, selectCarStringSetSelected);
            filterActive = true;
        } else {
            editor.remove("filter-selectcar-stringset"+savedUsername);
        }

        // plug types
        if (plugTypeStringSetSelected != null && plugTypeStringSetSelected.size() > 0) {
            editor.putStringSet("filter-plugtype-stringset"+savedUsername, plugTypeStringSetSelected);
            filterActive = true;
        } else {
            editor.remove("filter-plugtype-stringset"+savedUsername);
        }

        // charging speeds
        if (chargingSpeedStringSetSelected != null && chargingSpeedStringSetSelected.size() > 0) {
            editor.putStringSet("filter-chargingspeed-stringset"+savedUsername, chargingSpeedStringSetSelected);
            filterActive = true;
        } else {
            editor.remove("filter-chargingspeed-stringset"+savedUsername);
        }

        // providers
        if (providersStringSetSelected != null
                && providersStringSetSelected.size() > 0) {
            editor.putStringSet("filter-providers-stringset"+savedUsername, providersStringSetSelected);
            filterActive = true;
        } else {
            editor.remove("filter-providers-stringset"+savedUsername);
        }

        // rfid payable only
        if (rfidPayable) {
            // Only a true switch is stored; false removes the key, which reads back as the default
            // false.
            editor.putBoolean("filter-rfidpayable-boolean"+savedUsername, rfidPayable);
            filterActive = true;
        } else {
            editor.remove("filter-rfidpayable-boolean"+savedUsername);
        }

        // plugsurfing payable only
        if (plugSurfingPayableOnly) {
            editor.putBoolean("filter-plugsurfingpayables-boolean"+savedUsername,plugSurfingPayableOnly);
            filterActive = true;
        } else {
            editor.remove("filter-plugsurfingpayables-boolean"+savedUsername);

        }

        editor.commit();

        // The manager's flag mirrors whether anything was saved in this call.
        ChargingStationManager.getInstance().setFilterActive(filterActive);
    }

    // clear all selected filters
    private void clearFilter() {

        // reset screen selection
        selectCarSelectbox.setText(R.string.dummy_empty);
        // Buttons show the placeholder. The selections are set to null here, unlike
        // setInitialFilters, which leaves empty sets.
        plugTypeSelectbox.setText(R.string.dummy_empty);
        chargingSpeedSelectbox.setText(R.string.dummy_empty);
        providersSelectbox.setText(R.string.dummy_empty);
        selectCarStringSetSelected = null;
        plugTypeStringSetSelected = null;
        chargingSpeedStringSetSelected = null;
        providersStringSetSelected = null;
        plugSurfingPayableOnly = false;
        rfidPayable = false;
        // reset manager filter
        ChargingStationManager.getInstance().setFilterActive(false);
        // Also clears the manager's location filter flag, which assignFilter never sets.
        ChargingStationManager.getInstance().setLocationFilterActive(false);

        // reset shared preferences
        SharedPreferences sharedPref = getActivity().getSharedPreferences("shared-preferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();

        // Removes the same six per-user keys that assignFilter writes. The stored complete request
        // string stays in place.
        editor.remove("filter-plugtype-stringset"+savedUsername);
        editor.remove("filter-chargingspeed-stringset"+savedUsername);
        editor.remove("filter-selectcar-stringset"+savedUsername);
        editor.remove("filter-providers-stringset"+savedUsername);
        editor.remove("filter-rfidpayable-boolean"+savedUsername);
        editor.remove("filter-plugsurfingpayables-boolean"+savedUsername);
        editor.commit();
    }

    // filter all charging stations with selected filtervalues
    private void filterWithCurrentFilterValues() {

        // The manager's stations are copied into a new list. filterChargingStations receives that
        // list, and its result becomes the manager's filtered list.
        CopyOnWriteArrayList<ChargingStation> chargingStationsCopy = new CopyOnWriteArrayList<>();

        for (ChargingStation chargingStationObject : ChargingStationManager.getInstance()
                .getAllChargingStations()) {
            chargingStationsCopy.add(chargingStationObject);
        }

        CopyOnWriteArrayList<ChargingStation> filteredChargingStations = ChargingStationManager
                .getInstance().filterChargingStations(chargingStationsCopy);

        ChargingStationManager.getInstance()
                .setFilteredChargingStations(filteredChargingStations);

        // hide keyboard
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        // The fragment's root view supplies the window token, so view must be set. The fragment
        // then pops itself off the back stack.
        inputManager.hideSoftInputFromWindow(view.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);

        // Go back
        getFragmentManager().popBackStack();
    }

    /**
     * Registers this fragment as the dialog's target, the Fragment link a dialog uses to reach its
     * caller. It then shows the dialog through the activity's fragment manager under a fixed tag.
     */
    public void showDialog(DialogFragmentFilterView dialog) {
        dialog.setTargetFragment(this, 0);
        dialog.show(getActivity().getFragmentManager(), "DialogFragmentFilterView");

    }

    /**
     * Opens the dialog for the clicked select box. The type code passed to newInstance (1 plugs, 2
     * speeds, 3 providers) selects the matching case in onItemClicked. Exceptions, such as a null
     * selection set, are printed and the click does nothing.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {

                case R.id.plugtypesSelectbox:
                    // The dialog gets one States entry per option, flagged when it is in the
                    // current selection; both loops walk the same unchanged HashSet.
                    Set<Integer> plugTypeselectedIndizes = new HashSet<>();
                    String[] plugTypeArray = new String[plugTypeStringSet.size()];
                    boolean[] plugTypeArraySelected = new boolean[plugTypeStringSet.size()];
                    int plugTypeCount = 0;

                    for (String plugType : plugTypeStringSet) {
                        if (plugTypeStringSetSelected.contains(plugType)) {
                            plugTypeArraySelected[plugTypeCount] = true;
                            plugTypeselectedIndizes.add(plugTypeCount);
                        } else {
                            plugTypeArraySelected[plugTypeCount] = false;
                        }
                        plugTypeArray[plugTypeCount] = plugType;
                        plugTypeCount++;
                    }

                    ArrayList<States> plugTypeStates = new ArrayList<States>();
                    for(String plugType : plugTypeStringSet){
                        States state = new States();
                        state.name = plugType;
                        if(plugTypeStringSetSelected.contains(plugType))
                            state.setSelected(true);
                        else state.setSelected(false);
                        plugTypeStates.add(state);
                    }

                    DialogFragmentFilterView plugTypeDialog = DialogFragmentFilterView.newInstance(getActivity(),plugTypeStates,plugTypeStringSetSelected,1);
                    showDialog(plugTypeDialog);

                    break;

                case R.id.chargingSpeedsSelectbox:


                    Set<Integer> chargingSpeedSelectedIndizes = new HashSet<>();
                    String[] chargingSpeedArray = new String[chargingSpeedStringSet.size()];
                     // The field, not a local, is rebuilt here because onItemClicked case 2 writes
                     // into it by dialog list position. Both loops walk chargingSpeedStringSet, so
                     // the positions line up.
                     chargingSpeedArraySelected = new boolean[chargingSpeedStringSet.size()];
                    int chargingSpeedCount = 0;

                    for (String chargingSpeed : chargingSpeedStringSet) {
                        if (chargingSpeedStringSetSelected.contains(chargingSpeed)) {
                            chargingSpeedArraySelected[chargingSpeedCount] = true;
                            chargingSpeedSelectedIndizes.add(chargingSpeedCount);
                        } else {
                            chargingSpeedArraySelected[chargingSpeedCount] = false;
                        }
                        chargingSpeedArray[chargingSpeedCount] = chargingSpeed;
                        chargingSpeedCount++;
                    }
                    ArrayList<States> chargingSpeedStates = new ArrayList<States>();
                    for(String chargingSpeed : chargingSpeedStringSet){
                        States state = new States();
                        state.name = chargingSpeed;
                        if(chargingSpeedStringSetSelected.contains(chargingSpeed))
                            state.setSelected(true);
                        else state.setSelected(false);
                        chargingSpeedStates.add(state);
                    }
                    DialogFragmentFilterView chargingSpeedDialog = DialogFragmentFilterView.newInstance(getActivity(),chargingSpeedStates,chargingSpeedStringSetSelected,2);
                    showDialog(chargingSpeedDialog);


                break;

                case R.id.providersSelectbox:
                    Set<Integer> providersSelectedIndizes = new HashSet<>();
                    String[] providersArray = new String[providersStringSet.size()];
                    // Same as speeds; providersArraySelected must match the order of
                    // providerStates for onItemClicked case 3.
                    providersArraySelected = new boolean[providersStringSet.size()];
                    int providersCount = 0;

                    for (String providers : providersStringSet) {
                        if (providersStringSetSelected.contains(providers)) {
                            providersArraySelected[providersCount] = true;
                            providersSelectedIndizes.add(providersCount);
                        } else {
                            providersArraySelected[providersCount] = false;
                        }
                        providersArray[providersCount] = providers;
                        providersCount++;
                    }
                    ArrayList<States> providerStates = new ArrayList<States>();
                    for(String provider : providersStringSet){
                        States state = new States();
                        state.name = provider;
                        if(providersStringSetSelected.contains(provider))
                            state.setSelected(true);
                        else state.setSelected(false);
                        providerStates.add(state);
                    }

                    DialogFragmentFilterView providerDialog = DialogFragmentFilterView.newInstance(getActivity(),providerStates,providersStringSetSelected,3);
                    showDialog(providerDialog);

                    break;




            } // end switch
        } // end try
        catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the request through APIManager with this fragment as the TaskDelegate that receives
     * taskCompletionResult. It then shows a spinner the user cannot cancel; in this class only
     * taskCompletionResult dismisses it.
     */
    public void makeFilterAPICall(APIObject filterResultApiObject) {
        // create the api manager and start the call, then show a progress dialog



        APIManager apiManagerObject = new APIManager(filterResultApiObject,this,getActivity());
        apiManagerObject.execute();

        prog = new ProgressDialog(getActivity());
        prog.setTitle(getActivity().getString(R.string.pleaseWait));
        prog.setMessage(getString(R.string.filter_being_loaded));
        prog.setCancelable(false);
        prog.setIndeterminate(true);
        prog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        prog.show();
    }

    /**
     * Closes the progress dialog and shows the server's result count. The result is cast to a
     * JSONObject and parsed into a FilterObject. errorCode "0" puts numberOfResults on the
     * overview text and any other code shows "error". A null result, or any exception including a
     * failed cast, shows the parsing toast.
     */
    @Override
    public void taskCompletionResult(Object result, APIObject objectType) {

        try {
            if(prog!=null){ prog.dismiss();};

            hideLoadingDialog();
            TextView numberOfResultsTextView = (TextView) view.findViewById(R.id.overviewTextview);
            JsonParser parser = new JsonParser();
            if(result != null){

                FilterObject filterObject = parser.parseFilterString((JSONObject)result);

                if(filterObject.errorCode.equals("0")) {

                    String nrOfResults = filterObject.numberOfResults;
                    numberOfResultsTextView.setText(nrOfResults);

                    Log.e("numberOfResults", nrOfResults);
                }
                else numberOfResultsTextView.setText("error");
            }
            else {
                showToast(R.string.toast_error_parsing);
            }
        }
        catch (Exception e){
            showToast(R.string.toast_error_parsing);
            e.printStackTrace();
        }

    }

    /**
     * The type-only callback has no effect here; selections arrive through the list variant.
     */
    @Override
    public void onItemClicked(Integer type) {
    }

    /**
     * Receives the dialog's entries and the type code given to newInstance: 0 cars, 1 plug types,
     * 2 speeds, 3 providers. Each case rebuilds its selection from the flagged entries, refreshes
     * the titles and saves through assignFilter. Cases 1 to 3 then rebuild the three fragments, as
     * setStrings does, and send a new request.
     */
    @Override
    public void onItemClicked(ArrayList<States> list, Integer type) {
        switch(type){
            case 0:
                selectCarStringSetSelected = new HashSet<>();
                for(int i = 0; i<list.size(); i++){
                    if(list.get(i).isSelected()){
                        selectCarStringSetSelected.add(list.get(i).getName());
                        selectCarSelectedIndizes.add(i);
                    }
                    else selectCarStringSetSelected.remove(list.get(i).getName());
                }
                setSelectboxTitles();
                assignFilter();
                break;

            case 1:
                plugTypeStringSetSelected = new HashSet<>();
                for(int i = 0; i<list.size(); i++){
                    if(list.get(i).isSelected()){
                        plugTypeStringSetSelected.add(list.get(i).getName());
                    }
                    else plugTypeStringSetSelected.remove(list.get(i).getName());
                }
                setSelectboxTitles();
                assignFilter();
                // The fragments are cleared before rebuilding, so a selection emptied in the
                // dialog drops its member from the request.
                speedsString = "";
                providersString = "";
                plugsString = "";

                Boolean containsSelectedValues = false;
                if (chargingSpeedArraySelected != null) {
                    for (int i = 0; i < chargingSpeedArraySelected.length; i++) {
                            if (chargingSpeedArraySelected[i]) {
                            containsSelectedValues = true;
                            break;
                        }
                    }
                }
                if (containsSelectedValues) {
                    speedsString = createSpeedsArrayFilterStringsForJson("speeds", chargingSpeedArraySelected);
                }
                if (plugTypeStringSetSelected.size() > 0) {
                    plugsString = createPlugsFilterStringForJson(plugTypeStringSetSelected);
                }

                if (providersStringSetSelected != null && providersStringSetSelected.size() > 0) {
                    providersString = createProvidersArrayFilterStringsForJson("providers", providersStringSetSelected);
                }

                makeFilterCall();
                break;

            case 2:
                chargingSpeedStringSetSelected = new HashSet<>();
                for(int i = 0; i<list.size(); i++){
                    if(list.get(i).isSelected()){
                        chargingSpeedStringSetSelected.add(list.get(i).getName());
                        // Writes by list position into the array onClick built for this dialog, so
                        // the list must come from that same onClick.
                        chargingSpeedArraySelected[i] = true;
                    }
                    else {
                        chargingSpeedStringSetSelected.remove(list.get(i).getName());
                        chargingSpeedArraySelected[i] = false;
                    }
                }
                // setSelectboxTitles rebuilds chargingSpeedArraySelected from the new set when it
                // is non-empty, in the same order as the flags written above.
                setSelectboxTitles();
                assignFilter();
                speedsString = "";
                providersString = "";
                plugsString = "";

                containsSelectedValues = false;

                    for (int i = 0; i < chargingSpeedArraySelected.length; i++) {
                        if (chargingSpeedArraySelected[i]) {
                            containsSelectedValues = true;
                            break;
                        }
                }
                if (containsSelectedValues) {
                    speedsString = createSpeedsArrayFilterStringsForJson("speeds", chargingSpeedArraySelected);
                }
                if (plugTypeStringSetSelected != null && plugTypeStringSetSelected.size() > 0) {
                    plugsString = createPlugsFilterStringForJson(plugTypeStringSetSelected);
                }

                if (providersStringSetSelected != null && providersStringSetSelected.size() > 0) {
                    providersString = createProvidersArrayFilterStringsForJson("providers", providersStringSetSelected);
                }

                makeFilterCall();
                break;

            case 3:
                providersStringSetSelected = new HashSet<>();
                for(int i = 0; i<list.size(); i++){
                    if(list.get(i).isSelected()){
                        providersStringSetSelected.add(list.get(i).getName());
                        // Writes by position into the array onClick sized from providersStringSet
                        // for this dialog.
                        providersArraySelected[i] = true;
                    }
                    else {
                        providersStringSetSelected.remove(list.get(i).getName());
                        providersArraySelected[i] = false;
                    }
                }
                setSelectboxTitles();
                assignFilter();
                speedsString = "";
                providersString = "";
                plugsString = "";

                containsSelectedValues = false;
                if (chargingSpeedArraySelected != null) {
                    for (int i = 0; i < chargingSpeedArraySelected.length; i++) {
                        if (chargingSpeedArraySelected[i]) {
                            containsSelectedValues = true;
                            break;
                        }
                    }
                }
                if (containsSelectedValues) {
                    speedsString = createSpeedsArrayFilterStringsForJson("speeds", chargingSpeedArraySelected);
                }
                if (plugTypeStringSetSelected != null && plugTypeStringSetSelected.size() > 0) {
                    plugsString = createPlugsFilterStringForJson(plugTypeStringSetSelected);
                }

                // The selection was just replaced with a new set, so it is non-null here.
                if (providersStringSetSelected.size() > 0) {
                    providersString = createProvidersArrayFilterStringsForJson("providers", providersStringSetSelected);
                }

                makeFilterCall();
                break;

    }}
} // end class
