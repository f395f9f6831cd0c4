/*
 * Contract with one callback that receives an UploadFile result.
 */
package com.brisalio.glvo.contract;

import com.chen.common.base.BaseView;
import com.chen.network.bean.UploadFile;

public interface UploadView extends BaseView {

   void showUploaded(UploadFile result);
}
