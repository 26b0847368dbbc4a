package ble.valdelia.kr.cremotechble.Manager.Permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

/**
 * Runtime permission helper bound to one Activity. Every request carries REQUESTCODE (0), so the
 * result callback has to match on 0 to find these requests.
 */
public class PermissionManager {
    final String TAG = getClass().getSimpleName();

    /**
     * 요청코드(퍼미션을 요청할 때 같이 보냄)
     */
    public static final int REQUESTCODE = 0;


    /**
     * 퍼미션 요청시 필요한 Activity context
     */
    private Activity activity = null;

    /**
     * Permission 요청을 결정 하는 변수
     */
    boolean isPermission = false;

    /**
     * The Activity must be non-null because every check and request uses it, including the
     * fragment path.
     */
    public PermissionManager(Activity activity) {
        this.activity = activity;
    }


    /**
     * 권환이 있는지 없는지만 판별해주는 메소드
     *
     * @param Permission 권한의 스트링 값을 입력한다.
     */
    public boolean isPermissionable(String Permission) {
        int permissionCheck = ContextCompat.checkSelfPermission(this.activity, Permission);

        // isPermission keeps only the result of the most recent check, whichever permission that
        // was.
        isPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;

        return isPermission;
    }

    /**
     * Activity 에서 사용 하는 퍼미션 요청 메소드
     *
     * @param Permission 권한의 스트링 값을 입력한다.
     */
    public void ActivityPermissonRequest(String Permission) {
        // If the permission is already granted, nothing is requested and no result callback
        // arrives.
        if (ContextCompat.checkSelfPermission(this.activity, Permission) != PackageManager.PERMISSION_GRANTED) {
            // 처음으로 이 권한을 요청 했을 경우.
            // true 리턴값은 권한 자체를 사용이 불가능 하거나 부여가 되있지 않을 경우
            // 해당 권한을 자세히 설명이 필요함.
            // 단 한번 권한을 거부했을 경우에도 해당 메소드가 true 값으로 리턴 된다.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Permission)) {
                ActivityCompat.requestPermissions(this.activity, new String[]{Permission}, REQUESTCODE);
            } else {
                ActivityCompat.requestPermissions(this.activity, new String[]{Permission}, REQUESTCODE);
            }
        }

    }

    /**
     * fragment 에서 사용 하는 퍼미션 요청 메소드
     *
     * @param Permission 권한의 스트링 값을 입력한다.
     */
    public void FragmentPermissonRequest(Fragment fragment, String Permission) {
        // Grant status is read from the held Activity, while the request below goes through the
        // fragment, so the fragment receives the result.
        if (ContextCompat.checkSelfPermission(this.activity, Permission) != PackageManager.PERMISSION_GRANTED) {
            // 처음으로 이 권한을 요청 했을 경우.
            // true 리턴값은 권한 자체를 사용이 불가능 하거나 부여가 되있지 않을 경우
            // 해당 권한을 자세히 설명이 필요함.
            // 단 한번 권한을 거부했을 경우에도 해당 메소드가 true 값으로 리턴 된다.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Permission)) {
                // When a rationale is due, only a toast is shown and no request is made from this
                // path.
                Toast.makeText(this.activity, "너는 한번 권한을 취소했기 때문에 이앱을 사용할 자격이 없다. OR 니가 알아서 키던지 하여라", Toast.LENGTH_LONG).show();
            } else {
                fragment.requestPermissions   (new String[]{Permission}, REQUESTCODE);
            }
        }

    }
}
