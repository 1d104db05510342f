/*
 * Backs the complaint box screen: it submits a complaint, loads the enabled account list and reads
 * the attitude list from local JSON. Both API calls capture the wrapper's session first and stop
 * if the fragment is gone when the response arrives. An error in the pair's first part goes to
 * KuHelper, and data in the second part is pushed to the fragment on the main thread under the
 * captured session. Network failures go to KuHelper.onTaskFailure with the matching ApiFailure
 * tag.
 */
package net.ku.ku.activity.complainBox

import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.complainBox.fragment.ComplainBoxFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateComplaintReq
import net.ku.ku.data.newrs.bean.Customer
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxIOKt.readAssets
import net.ku.ku.util.MxIOKt.readInternalFileBySafe
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

class ComplainBoxFragmentPresenter(fragment: ComplainBoxFragment) : FragmentPresenter<ComplainBoxFragment>(fragment) {
    private val baseModel = BaseModel()
    /**
     * The language code comes from a string resource, so requests carry the code of the app's
     * current resources.
     */
    private val apiCustomer:BasePresenter.ApiCustomer= BasePresenter.ApiCustomer(baseModel,AppApplication.applicationContext.getString(R.string.LanguageCode))

    //API:送出客服意見反饋單
    fun submitRecommend(cellphone:String, accountId:String, nickName:String, performanceId:Int, content:String){
        val req= CreateComplaintReq(cellphone, accountId, nickName, performanceId, content)
        // Taken before the request so the main-thread work in the callbacks is bound to the
        // session in which the user started it.
        val startActionSession = wrapper.session
        apiCustomer.ApiCreateCustomerServiceComplaintList(req)
            .done { resp ->
                val complainFragment= fragment() ?: return@done
                resp.first?.let { resp2->
                    val statusCode = StatusCode.getEnum(resp2.error.code)
                    when (statusCode) {
                        // SC4024 gets a blocking dialog that back and outside touches cannot
                        // dismiss; its listener pops the fragment, so the user leaves the screen
                        // once the message is read. Every other code goes to the shared
                        // status-code handler.
                        StatusCode.SC4024 -> {
                            runOnMainThreadInLifecycle({
                                KuDialogHelper.showAndBlock(DialogMessage(complainFragment, resp2.error.message),
                                    { activity ->
                                        SimpleMessageDialog(activity). apply{
                                            setCancelable(false)
                                            setCanceledOnTouchOutside(false)
                                            // fragment() is looked up again instead of reusing
                                            // complainFragment, so a fragment released while the
                                            // dialog was open is skipped.
                                            setListener { _ ->
                                                fragment()?.popFragmentWithList()
                                            }
                                        }
                                    })
                            }, startActionSession)
                        }
                        else -> KuHelper.onApiStatusCode(resp2, complainFragment)
                    }
                }

                // Checked separately from the error branch, so a response with both parts shows
                // the error and also updates the submit result.
                resp.second?.let { _->
                    runOnMainThreadInLifecycle({
                        complainFragment.updateSubmitResult()
                    }, startActionSession)
                }
            }
            .fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiCreateCustomerServiceComplaintList, e, fragment())}
    }


    //API:取得信箱會員帳號資料清單
    fun getBEAccountList(){
        val startActionSession = wrapper.session
        apiCustomer.ApiGetEnableBEAccountList()
            .done { resp ->
                val complainFragment= fragment() ?: return@done
                //狀態碼錯誤
                resp.first?.let { e ->
                    KuHelper.onApiStatusCode(e, complainFragment)
                }

                //資料ok
                resp.second?.let { data ->
                    runOnMainThreadInLifecycle({complainFragment.updateBEAccountList(data)}, startActionSession)
                }
            }
            .fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiGetEnableBEAccountList, e, fragment())}
    }

    //取得客服態度資料
    fun getAttitudeList():MutableList<Customer>{
        val customer:MutableList<Customer>
        // The saved server copy wins; an empty string means none was stored, and the bundled asset
        // at CodeFileDir plus JsonCustomer is parsed with the same list type instead.
        val serverString: String = readInternalFileBySafe(Key.Customer.toString())
        val itemType: Type = object : TypeToken<ArrayList<Customer?>?>() {}.type
        if (serverString.isEmpty()) {
            customer = baseModel.getBean<ArrayList<Customer>>(
                readAssets(Key.CodeFileDir.toString() + Key.JsonCustomer),
                itemType
            )
        } else {
            customer = baseModel.getBean(serverString, itemType)
        }
        return customer
    }
}
