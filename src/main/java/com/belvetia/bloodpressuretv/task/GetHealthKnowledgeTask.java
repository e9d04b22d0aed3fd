/*
 * Requests one page of health knowledge texts of a given tType from the blood-pressure service.
 * The type and page are not constructor arguments; they are set through setType and setPage, which
 * must happen before process runs. Otherwise a null type and page 0 are sent. The result is kept
 * for getHealthKnowledgeList, which returns null until a call succeeds.
 */
package com.belvetia.bloodpressuretv.task;

import android.content.Context;

import com.belvetia.bloodpressure.rpc.AException;
import com.belvetia.bloodpressure.rpc.BloodPressService;
import com.belvetia.bloodpressure.rpc.CommonText;
import com.belvetia.bloodpressure.rpc.DuplicateUsernameException;
import com.belvetia.bloodpressure.rpc.SessionExpiredException;
import com.belvetia.bloodpressure.rpc.UserNotLoginException;
import com.belvetia.bloodpressure.rpc.WrongUsernameOrPasswordException;
import com.belvetia.bloodpressure.rpc.tType;

import java.util.List;

import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;

public class GetHealthKnowledgeTask extends SessionTask {

    private tType type;
    private List<CommonText> list;
    private int page;

    public GetHealthKnowledgeTask(Context context) {
        super(context);
    }
    
    public void setPage(int page)
    {
        this.page = page;
    }
    
    public void setType(tType type)
    {
        this.type = type;
    }

    @Override
    protected void process(TServiceClient client, String session)
            throws TException, AException, SessionExpiredException,
            UserNotLoginException, DuplicateUsernameException,
            WrongUsernameOrPasswordException {
        BloodPressService.Client bClient = (BloodPressService.Client) client;
        // Overwrites any previous list, so reusing the task with a new page replaces rather than
        // adds results.
        list = bClient.getHealthKnowledge(session, type, page);
    }
    
    public List<CommonText> getHealthKnowledgeList()
    {
        return list;
    }
    
}
