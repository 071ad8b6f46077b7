/*
 * Adapter that draws each coupon row from four parallel lists passed in by CouponActivity. Each
 * row shows the brand name as its title, the coupon id as its subtitle and the detail as its
 * comment, and the brand image is loaded through ImageLoader. It keeps references to the caller's
 * lists, not copies, so the lists must stay the same length and in the same order.
 */
package com.talnenia.discoveryjapan;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CouponList extends ArrayAdapter<String> {
    String image;
    CircleImageView imageView;
    private ArrayList<String> brand_name = new ArrayList<String>();
    private ArrayList<String> brand_img = new ArrayList<String>();
    private ArrayList<String> detail = new ArrayList<String>();
    private ArrayList<Integer> coupon_id = new ArrayList<Integer>();
    Questions resultRow = new Questions();
    CircularImage circular = new CircularImage();
    private ImageLoader imgLoader = new ImageLoader(getContext());
    HomeInfo home = new HomeInfo();
    private final Activity context;
    ImagesCache ic = new ImagesCache();

    public CouponList(Activity context, ArrayList<Integer> coupon_id, ArrayList<String> brand_name, ArrayList<String> brand_img, ArrayList<String> detail) {
        // brand_name is handed to ArrayAdapter as its backing list, so getCount returns its size,
        // and getView uses positions in that range to index the other three lists.
        super(context, R.layout.list_coupon, brand_name);
        this.context = context;
        this.brand_name = brand_name;
        this.brand_img=brand_img;
        this.detail = detail;
        this.coupon_id = coupon_id;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ic.initializeCache();

        View rowView = inflater.inflate(R.layout.list_coupon, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt_coupon);
        TextView txtSubTitle = (TextView) rowView.findViewById(R.id.txt2_coupon);
        TextView txtComment = (TextView) rowView.findViewById(R.id.txt3_coupon);
        TextView txtExtra = (TextView) rowView.findViewById(R.id.txt4_coupon);

        // Stored in a field that each call overwrites; it is passed to the image loader at once
        // for the current row.
        imageView = (CircleImageView) rowView.findViewById(R.id.img_coupon);

        txtTitle.setText(brand_name.get(position));
        // The id is shown as decimal text, so 12 becomes "12".
        txtSubTitle.setText(Integer.toString(coupon_id.get(position)));
        txtComment.setText(detail.get(position));

        image = brand_img.get(position);

        // Each row passes its own brand image string, taken from the same position as its name, id
        // and detail.
        imgLoader.DisplayImage(image, imageView);


        return rowView;

    }

}
