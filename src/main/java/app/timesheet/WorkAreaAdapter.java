/*
 * Backs a RecyclerView of work areas. Each row shows a name and a remove button, and a single help
 * row is shown when the list is empty. The list passed to the constructor is held and changed in
 * place, so adds and removals show in the caller's list, and getWorkAreas returns that same list.
 */
package app.timesheet;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.belralia.usertimeslotgeofenceattendance.R;

import in.belralia.usertimeslotgeofenceattendance.model.WorkAreaModel;

import java.util.ArrayList;

public class WorkAreaAdapter extends RecyclerView.Adapter
{
    private final Activity activity;
    /**
     * Raw list; each element is cast to WorkAreaModel on bind, so any other element type throws
     * ClassCastException.
     */
    private ArrayList workAreas;
    /**
     * Must differ from 0, the type returned by the superclass, so the two view types never clash.
     */
    private final int emptyViewType = 77777;

    public WorkAreaAdapter(Activity activity, ArrayList workAreas)
    {
        this.activity = activity;
        this.workAreas = workAreas;
    }

    public void addWorkAreas(ArrayList workAreas)
    {
        // Appends to the held list, which the caller also sees.
        this.workAreas.addAll(workAreas);

        notifyDataSetChanged();
    }

    public void addWorkArea(WorkAreaModel workArea)
    {
        workAreas.add(workArea);

        notifyDataSetChanged();
    }

    public ArrayList<WorkAreaModel> getWorkAreas()
    {
        return this.workAreas;
    }

    @Override
    public int getItemCount()
    {
        // An empty list still reports one item, the help row.
        return workAreas.size() > 0 ? workAreas.size() : 1;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (workAreas.size() == 0)
        {
            return emptyViewType;
        }
        else
        {
            // The superclass returns 0 for every position, so all real rows share one view type.
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holderHead, int position)
    {
        // The item type decides the holder class; the casts below rely on onCreateViewHolder
        // pairing the same types.
        if (getItemViewType(position) == emptyViewType)
        {
            ((EmptyViewHolder) holderHead).messageView.setText("No work area added yet.\n" +
                    "Work Area means type of name which uniquely identify your task.\n\n" +
                    "Below are some work areas for software development companies.\n" +
                    "1) Development\n" +
                    "2) Form Design\n" +
                    "3) Testing");
        }
        else
        {
            WorkAreaViewHolder holder = (WorkAreaViewHolder) holderHead;

            WorkAreaModel workArea = (WorkAreaModel) workAreas.get(position);

            holder.nameView.setText(workArea.getName());

            // The tag holds the position at bind time; notifyDataSetChanged after a removal
            // rebinds every row, so the tags are refreshed.
            holder.removeButton.setTag(position);

            holder.removeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int indexPosition = (int) view.getTag();

                    // Removes by index with the int overload; after the last removal the count
                    // falls back to one and the help row is shown.
                    workAreas.remove(indexPosition);

                    notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(activity);

        // Picks the layout by type: the help layout for the empty marker, the work-area row
        // otherwise.
        if (viewType == emptyViewType)
        {
            return new EmptyViewHolder(inflater.inflate(R.layout.view_holder_empty, parent, false));
        }
        else
        {
            return new WorkAreaViewHolder(inflater.inflate(R.layout.view_holder_work_area, parent, false));
        }

    }

    public class WorkAreaViewHolder extends RecyclerView.ViewHolder
    {
        TextView nameView;
        ImageView removeButton;

        WorkAreaViewHolder(View itemView)
        {
            super(itemView);

            nameView = itemView.findViewById(R.id.name);
            removeButton = itemView.findViewById(R.id.delete);
        }
    }

    public class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        TextView messageView;

        EmptyViewHolder(View itemView)
        {
            super(itemView);

            messageView = itemView.findViewById(R.id.message);
        }
    }
}
