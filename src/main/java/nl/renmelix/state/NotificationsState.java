/*
 * Describes the single page for push notification messages. It has no fields, so parceling writes
 * nothing and the parcel constructor reads nothing. Its list comes from one shared
 * NotificationsContentProvider. Its header title is a string resource looked up through the
 * application context. It reports page index 0 and has no subtitle or page title.
 */
package nl.renmelix.state;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import java.util.List;

import nl.renmelix.adapters.NotificationRecycleAdapter;
import nl.renmelix.contentproviders.NotificationsContentProvider;
import nl.renmelix.utils.LogUtils;
import nl.renmelix.wk2014_base.FootballApplication;
import nl.renmelix.wk2014_base.R;

public class NotificationsState implements PageState, FragmentState<List<NotificationRecycleAdapter.NotificationItemDataProvider>> {

  private static final String TAG = LogUtils.makeLogTag(NotificationsState.class);
  public static NotificationsContentProvider contentProvider = new NotificationsContentProvider();

  public NotificationsState() {
  }


  /**
   * Nothing to read, matching writeToParcel, which writes nothing.
   */
  private NotificationsState(Parcel in) {
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {

  }

  @Override
  public int pageIndex() {
    return 0;
  }

  @Override
  public String headerTitle() {
    Context context = FootballApplication.getContext();
    return context.getResources().getString(R.string.favs_receive_push_messages_title);
  }

  @Override
  public String headerSubTitle() {
    return null;
  }

  @Override
  public CharSequence pageTitle(Context context){
    return null;
  }

  @Override
  public List<NotificationRecycleAdapter.NotificationItemDataProvider> getData(Fragment fragment, Object... args) {
    // Delegates to the shared provider and passes this state; the fragment and extra args are not
    // used.
    return contentProvider.getData(this);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Parcelable.Creator<NotificationsState> CREATOR = new Parcelable.Creator<NotificationsState>() {
    public NotificationsState createFromParcel(Parcel in) {
      return new NotificationsState(in);
    }

    public NotificationsState[] newArray(int size) {
      return new NotificationsState[size];
    }
  };
}
