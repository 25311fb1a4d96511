/*
 * Binder interface that fetches install-referrer data as a Bundle from the service with the
 * IGetInstallReferrerService descriptor. asInterface returns the in-process implementation when
 * there is one, and otherwise a Proxy that marshals the call.
 */
package app.install.referrer;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import binder.BinderProxy;
import binder.BinderStub;
import binder.ParcelUtils;

public interface InstallReferrerService extends IInterface {

    public abstract static class Stub extends BinderStub implements InstallReferrerService {

        public static class Proxy extends BinderProxy implements InstallReferrerService {
            Proxy(IBinder binder) {
                super(binder, "com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            }

            @Override
            public final Bundle getInstallReferrer(Bundle bundle) {
                // Writes the request Bundle into a new parcel and sends it. The reply parcel is
                // recycled right after the Bundle is read from it, so the read must come first.
                Parcel obtainParcel = obtainParcel();
                ParcelUtils.writeBundle(obtainParcel, bundle);
                Parcel transact = transact(obtainParcel);
                Bundle bundle2 = ParcelUtils.readParcelable(transact, Bundle.CREATOR);
                transact.recycle();
                return bundle2;
            }
        }

        public static InstallReferrerService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface returns the local object when the binder lives in this process,
            // which lets calls skip marshalling.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.google.android.finsky.externalreferrer.IGetInstallReferrerService");
            return queryLocalInterface instanceof InstallReferrerService ? (InstallReferrerService) queryLocalInterface : new Proxy(binder);
        }
    }

    Bundle getInstallReferrer(Bundle bundle);
}
