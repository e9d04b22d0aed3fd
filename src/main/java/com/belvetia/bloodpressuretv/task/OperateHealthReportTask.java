/*
 * Sends one health report and an operation code to operateHealthReport and keeps the list of
 * reports the server returns. The code is held as an int but narrowed to a byte for the call;
 * getHealthReportList returns null until process succeeds.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.HealthReport;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class OperateHealthReportTask extends SessionTask {

    private int type;
    private HealthReport healthReport;
    private List<HealthReport> list;

    public OperateHealthReportTask(Context context, int type, HealthReport healthReport) {
        super(context);
        this.type = type;
        this.healthReport = healthReport;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;

        // The byte cast keeps only the low 8 bits, so 1 is sent as 1, but 257 also arrives as 1
        // and 200 as -56.
        list = bClient.operateHealthReport(session, (byte) type, healthReport);
    }

    public List<HealthReport> getHealthReportList() {
        return list;
    }
}
