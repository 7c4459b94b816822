/*
 * Click callback that receives the clicked View together with its integer position.
 */
package tornevex.smartac.Interface;

import android.view.View;

public interface RecyclerViewClickListener {

    public void onClick(View view, int position);

}
