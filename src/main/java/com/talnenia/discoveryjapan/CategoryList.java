/*
 * Turns the activity's parallel lists into list rows, each with a title, a comment and a circular
 * image. The row count comes from the name list given to the superclass. getView reads the same
 * position from the comment and image lists and hands the image address to ImageLoader.
 */
package com.talnenia.discoveryjapan;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CategoryList extends ArrayAdapter<String> {
    CircleImageView imageView;
    String image;
    private ArrayList<String> name = new ArrayList<String>();
    private ArrayList<String> description = new ArrayList<String>();
    private ArrayList<String> comment = new ArrayList<String>();
    private ArrayList<Integer> category_id = new ArrayList<Integer>();
    private ArrayList<String> imageId = new ArrayList<String>();
    Questions resultRow = new Questions();
    private final Activity context;
    CircularImage circular = new CircularImage();
    private ImageLoader imgLoader = new ImageLoader(getContext());
    HomeInfo home = new HomeInfo();
    ImagesCache ic = new ImagesCache();
    /**
     * Keeps references to the caller's lists, not copies, so it reads whatever rows the caller has
     * appended.
     */
    public CategoryList(Activity context, ArrayList<String> name,
                        ArrayList<String> description, ArrayList<String> comment,
                        ArrayList<Integer> category_id, ArrayList<String> imageId) {
        super(context, R.layout.list_single, name);
        this.context = context;
        this.name = name;
        this.imageId = imageId;
        this.description = description;
        this.comment = comment;
        this.category_id = category_id;
    }

    /**
     * A row is inflated on every call; the passed-in view is not reused. comment and imageId must
     * be at least as long as name, or get(position) throws.
     */
    public View getView(int position, View view, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        ic.initializeCache();
        View rowView = inflater.inflate(R.layout.list_single, null, true);

        TextView txtTitle = (TextView) rowView.findViewById(R.id.txt);
        TextView txtComment = (TextView) rowView.findViewById(R.id.txt3);

        imageView = (CircleImageView) rowView.findViewById(R.id.img);

        txtTitle.setText(name.get(position));
        txtComment.setText(comment.get(position));

        image = imageId.get(position);
        // The value is the item's url text, which CategoryActivity sets to "none" when the server
        // sent an empty one.
        imgLoader.DisplayImage(image, imageView);
        return rowView;
    }

    private class circularImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public circularImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            return null;
        }

        protected void onPostExecute(Bitmap result) {
            bmImage.setImageBitmap(result);
        }
    }
}
