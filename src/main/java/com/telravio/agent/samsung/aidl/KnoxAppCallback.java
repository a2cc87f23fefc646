/*
 * Defines a Binder callback with a single one-way method that delivers an integer code and an
 * optional Bundle to another process. Stub is the receiving side: a subclass implements
 * updateStatus, and onTransact unpacks incoming transactions and calls it. Proxy is the sending
 * side: it packs the arguments into a Parcel and sends them without waiting for a reply.
 * asInterface returns the local object when the binder lives in the same process, and a Proxy
 * otherwise. Both sides must use the same DESCRIPTOR and transaction code for calls to be
 * accepted.
 */
package com.telravio.agent.samsung.aidl;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface KnoxAppCallback extends IInterface {

    public abstract void updateStatus(int errorcode, Bundle data) throws RemoteException;
	
	public abstract static class Stub extends Binder implements KnoxAppCallback {
		/** Construct the stub and attach it to the interface. */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }
       
        /**
         * Cast an IBinder object into an KnoxAppCallback interface, generating
         * a proxy if needed.
         */
        public static KnoxAppCallback asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof KnoxAppCallback))) {
                return ((KnoxAppCallback) iin);
            }
            return new KnoxAppCallback.Stub.Proxy(obj);
        }
       
        @Override
        public IBinder asBinder() {
            return this;
        }
       
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION answers descriptor queries; unknown codes fall through to
            // Binder's default handling.
            switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            case TRANSACTION_updateStatus: {
                // This checks the token that Proxy wrote with writeInterfaceToken, so a parcel
                // meant for a different interface is rejected before any argument is read.
                data.enforceInterface(DESCRIPTOR);
                int errorcode = data.readInt();
                Bundle result;
                // The int before the Bundle is a presence flag: nonzero means Proxy wrote a
                // Bundle, and 0 means null was passed.
                if (0 != data.readInt()) {
                    result = Bundle.CREATOR.createFromParcel(data);
                } else {
                    result = null;
                }
                      
                // Nothing is written to reply, which matches the one-way call Proxy makes.
                this.updateStatus(errorcode, result);
                return true;
            }
            }
            return super.onTransact(code, data, reply, flags);
        }
       
        private static class Proxy implements KnoxAppCallback {
       	                	
        	private IBinder mRemote;
           
            Proxy(IBinder remote) {
                mRemote = remote;
            }
           
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
           
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
           
            /**
             * Sends the response back to the caller as a one-way call.
             *
             * @param errorcode 
             *            error code
             *
             * @param resultdata
             * 						result bundle filled with results or error info
             */
            @Override
            public void updateStatus(int errorcode, Bundle resultdata) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(errorcode);
                    if ((null != resultdata)) {
                        _data.writeInt(1);
                        resultdata.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }      
                    // FLAG_ONEWAY with a null reply parcel makes transact return without waiting
                    // for the receiver to run updateStatus.
                    mRemote.transact(Stub.TRANSACTION_updateStatus, _data, null, Binder.FLAG_ONEWAY);
                } finally {
                    // Runs in finally so the pooled parcel is returned even if transact throws.
                    _data.recycle();
                }
            }
        }
		private static final String DESCRIPTOR = "com.telravio.agent.samsung.aidl.KnoxAppCallback";
        static final int TRANSACTION_updateStatus = IBinder.FIRST_CALL_TRANSACTION + 0;		
	} 

}
