/*
 * Describes one session page of a round in a season's schedule. createStates turns a round into
 * one state per sorted session, and each state keeps its position as its page index. selectedIndex
 * finds which of those positions holds the active session. fetch asks SchemaDataManager for this
 * season's schema only. getData builds the page's items through one shared SchemaContentProvider
 * and logs how many were found. The page title is the localized session name.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import nl.renmelix.adapters.ItemDataProvider;
import nl.renmelix.contentproviders.SchemaContentProvider;
import nl.renmelix.data.CommonDataManager;
import nl.renmelix.data.SchemaData;
import nl.renmelix.data.SchemaDataManager;
import nl.renmelix.utils.LogUtils;

public class SchemaState extends SeasonState<List<ItemDataProvider>> {

  private static final String TAG = LogUtils.makeLogTag(SchemaState.class);
  public static SchemaContentProvider contentProvider = new SchemaContentProvider();

  public String selectedRound;
  public String selectedSession;
  /**
   * Position of this page among the round's sessions. It is parceled and returned as pageIndex but
   * left out of equals and hashCode.
   */
  private int index;


  public SchemaState(String cid, String sid) {
    super(cid, sid);
  }

  public SchemaState(String cid, String sid, String round, String session, int index) {
    this(cid, sid);
    this.selectedRound = round;
    this.selectedSession = session;
    this.index = index;

  }

  @Override
  public List<ItemDataProvider> getData(Fragment fragment, Object... args) {
    List<ItemDataProvider> data = contentProvider.getData(this, args);
    LogUtils.LOGI(TAG, "FETCHING found data for " + this + " total = " + data.size());
    return data;
  }

  @Override
  public void fetch(Fragment fragment, FetchCallBack callBack) {
    SchemaDataManager.getInstance().fetchSchemas(Collections.singletonList(sid), callBack);
  }

  @Override
  public CharSequence pageTitle(Context context){
    CommonDataManager manager = CommonDataManager.getInstance();
    return manager.i18n().localizedSessionName(this.selectedSession);
  }

  /**
   * Reads in the same order writeToParcel writes: base fields, round, session, then index.
   */
  private SchemaState(Parcel in) {
    super(in);
    this.selectedRound = in.readString();
    this.selectedSession = in.readString();
    this.index = in.readInt();
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    super.writeToParcel(parcel, i);
    parcel.writeString(selectedRound);
    parcel.writeString(selectedSession);
    parcel.writeInt(index);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    SchemaState that = (SchemaState) o;
    // Two states match when competition, season, round and session all match, regardless of their
    // index.
    return Objects.equals(cid, that.cid) && Objects.equals(sid, that.sid) && Objects.equals(selectedRound, that.selectedRound) && Objects.equals(selectedSession, that.selectedSession);
  }

  @Override
  public int hashCode() {
    return Objects.hash(cid, sid, selectedRound, selectedSession);
  }

  @Override
  public String toString() {
    return "SchemaState{" +
        "selectedRound='" + selectedRound + '\'' +
        ", selectedSession='" + selectedSession + '\'' +
        ", index=" + index +
        ", cid='" + cid + '\'' +
        ", sid='" + sid + '\'' +
        '}';
  }

  @Override
  public int pageIndex() {
    return index;
  }

  public static final Parcelable.Creator<SchemaState> CREATOR = new Parcelable.Creator<SchemaState>() {
    public SchemaState createFromParcel(Parcel in) {
      return new SchemaState(in);
    }

    public SchemaState[] newArray(int size) {
      return new SchemaState[size];
    }
  };

  /**
   * Returns the active session's position in the sorted session list; for example, sessions [a, b,
   * c] with b active give 1. It returns 0 when the round has no sessions or no active session. It
   * logs and returns -1 when the active session is not in the list.
   */
  public  static int selectedIndex(SchemaData schemaData, String  round)  {
    List<String> sessions = schemaData.sortedSessionKeys(round);
    if (sessions.size() > 0) {
      String activeSession = schemaData.activeSessionKey(round);
      if (activeSession != null) {
        int itemIndex = sessions.indexOf(activeSession);
        if (itemIndex == -1){
          LogUtils.LOGE(TAG, "Selected session not found in round: " + round + " : " + activeSession );
        }
        return itemIndex;
      }
    }
    return 0;
  }
  public static List<SchemaState> createStates(SchemaData schemaData, String selectedRound) {

    // With no round given, the active round is used, or the first round when none is active. If
    // there are no rounds, the round stays null and is passed on as null.
    if (selectedRound == null) {
      List<String> roundKeys = schemaData.roundKeys();
      if (roundKeys.size() > 0) {
        selectedRound = schemaData.activeRoundKey();
        selectedRound = selectedRound == null ? roundKeys.get(0) : selectedRound;
      }
    }
    List<String> sessions = schemaData.sortedSessionKeys(selectedRound);
    List<SchemaState> states = new ArrayList<>();
    String cid = schemaData.getCid();
    String sid = schemaData.getSid();
    // Without sessions, a single state with no round or session and index 0 is returned, so the
    // result is never empty.
    if (sessions == null || sessions.isEmpty()){
      states.add(new SchemaState(cid, sid, null, null, 0));
    } else {
      for (int i = 0; i < sessions.size(); ++i) {
        states.add(new SchemaState(cid, sid, selectedRound, sessions.get(i), i));
      }
    }
    return states;
  }

}
