/*
 * Shows one company's logo, name, phone, address and balance from a CompanyInfo.Result that
 * newInstance stores in the fragment arguments. onCreate reads the object back from the arguments,
 * and onCreateView fills the views from it. The logo is loaded asynchronously with Ion. The
 * placeholder image is shown when the URL is blank or the load fails.
 */
package com.draletor.oil.ui.main.me.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.draletor.oil.R;
import com.draletor.oil.data.remote.pojo.CompanyInfo;
import com.draletor.oil.ui.base.BaseFragment;
import com.draletor.oil.util.CommonUtils;

public class CompanyInfoFragment extends BaseFragment  {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_COMPANY = "company";

    private CompanyInfo.Result company;

    /**
     * The result goes into the arguments, so each instance keeps its own company and gets it back
     * when it is restored.
     */
    public static CompanyInfoFragment newInstance(String param1, String param2,CompanyInfo.Result result) {
        CompanyInfoFragment fragment = new CompanyInfoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putSerializable(ARG_COMPANY, result);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The system calls this empty public constructor when it recreates the fragment, so the
     * company must come from the arguments rather than a constructor argument.
     */
    public CompanyInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If newInstance was given null, company is null here and the first getter call in
        // onCreateView fails.
        company = (CompanyInfo.Result) getArguments().getSerializable(ARG_COMPANY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_company_info, container, false);
        ButterKnife.bind(this, root);

        final ImageView avatar = (ImageView)root.findViewById(R.id.avaImgView);

        String logoUrl = company.getOilCompanyLogo();

        // A blank logo URL shows the placeholder at once, without starting a network request.
        if (CommonUtils.isStringBlank(logoUrl)) {
            avatar.setImageResource(R.drawable.icon_ava_placeholder);
        } else {
            Ion.with(getActivity())
                    .load(logoUrl)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap result) {
                            // A load error or a null bitmap both fall back to the placeholder, so
                            // the avatar always ends up with an image.
                            if (e == null && result != null) {
                                avatar.setImageBitmap(result);
                            } else {
                                avatar.setImageResource(R.drawable.icon_ava_placeholder);
                            }
                        }
                    });
        }



        TextView nameTV = (TextView)root.findViewById(R.id.nameTV);
        nameTV.setText(company.getOilCompanyName());

        TextView phoneTV = (TextView)root.findViewById(R.id.phoneTV);
        phoneTV.setText(company.getOilCompanyPhone());

        TextView addressTV = (TextView)root.findViewById(R.id.addressTV);
        addressTV.setText(company.getOilCompanyAddr());

        TextView balanceTV = (TextView)root.findViewById(R.id.balanceTV);
        // The balance is divided by 100 and formatted to two decimal places, then 元 is appended;
        // for example, 12345 becomes "123.45 元".
        String balance = CommonUtils.pointsDecimal(company.getOilCompanyBalance() / 100.0, 2) + " 元";
        balanceTV.setText(balance);

        return root;
    }
}
