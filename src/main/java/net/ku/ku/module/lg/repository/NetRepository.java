/*
 * Runs LoginApi requests on the JobManager executor and returns each response body as a string.
 * The first getToken returns a plain Future. The other methods hand their Callable to an
 * AndroidDeferredManager built on the same executor and return a jdeferred Promise, so done and
 * fail callbacks can be attached. An exception from the call, including one from reading the body,
 * arrives as the Future's ExecutionException or as the Promise's rejection.
 */
package net.ku.ku.module.lg.repository;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.module.lg.api.LoginApi;

import org.jdeferred2.Promise;
import org.jdeferred2.android.AndroidDeferredManager;

public class NetRepository {

    LoginApi loginApi = new LoginApi();


    AndroidDeferredManager deferredManager = new AndroidDeferredManager(JobManager.INSTANCE.getService());

    public Future<String> getToken(String env,String name,String organization ,long timestamp){

        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                // body().string() reads the whole response into memory. The timestamp is taken
                // when the task runs on the executor, not when getToken is called.
                return loginApi.getToken("","","",System.currentTimeMillis()).body().string();
            }
        };

        // Returns at once; get() on the Future blocks until the request finishes.
        return JobManager.INSTANCE.getService().submit(callable);

    }

     public Promise<String, Throwable, Void> getToken(String env,String name,String organization){


        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return loginApi.getToken("","","",System.currentTimeMillis()).body().string();
            }
        };

         // when() submits the callable to the executor and resolves the promise with the returned
         // body string.
         return deferredManager.when(callable);

     }

    public Promise<String, Throwable, Void> getForwardGameInfo(String url,String token,String json){


        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return loginApi.getForwardGameInfo(url,token,json).body().string();
            }
        };

        return deferredManager.when(callable);

    }

    public Promise<String, Throwable, Void> loginVerify(String json){


        Callable<String> callable = new Callable<String>() {
            @Override
            public String call() throws Exception {
                return loginApi.loginVerify(json).body().string();
            }
        };

        return deferredManager.when(callable);

    }
}
