// Stand-in for OKBLE's operation types and listeners (com.a1anwang:OKBLE, not served).
package com.a1anwang.okble.client.core;

public class OKBLEOperation {
    public enum OperationType {
        OperationType_Write,
        OperationType_Enable_Notify,
        OperationType_Enable_Indicate
    }

    public interface BaseOperationListener {
        void onFail(int code, String errMsg);

        void onExecuteSuccess(OperationType type);
    }

    public interface WriteOperationListener extends BaseOperationListener {
        void onWriteValue(byte[] value);
    }

    public interface NotifyOrIndicateOperationListener extends BaseOperationListener {
        void onNotifyOrIndicateComplete();
    }
}
