/*
 * Builds the data-binding object for each of this module's 28 layouts from a layout resource id
 * and an inflated root view. A static table turns each layout id into a local code from 1 to 28.
 * getDataBinder looks up that code, checks that the root view's tag reads "layout/<name>_0" for
 * the same layout, and constructs the binding class that its switch pairs with the code. Ids
 * missing from the table give null, which leaves the lookup to other mappers such as the library
 * mapper listed by collectDependencies. getLayoutId works the other way, from a root tag back to a
 * layout id, and accepts only ids found in the same table.
 */
package com.altarel.photo.filter.editor;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.databinding.CheckableImageBinding;
import app.databinding.CollectionOptionsBinding;
import app.databinding.ContentTextBinding;
import app.databinding.ControlPanelBinding;
import app.databinding.CutoutOrOriginalBinding;
import app.databinding.DeleteCollectionBinding;
import app.databinding.DesignOptionBottomsheetBindingImpl;
import app.databinding.ExportBinding;
import app.databinding.FolderItemBindingImpl;
import app.databinding.FolderSelectionBinding;
import app.databinding.FragmentUploadsBinding;
import app.databinding.ImageSelectBottomsheetBindingImpl;
import app.databinding.ItemMenuBinding;
import app.databinding.ManageSpaceBinding2;
import app.databinding.MoveFolderBinding;
import app.databinding.PhotoAlbumBinding;
import app.databinding.PhotoEditorMenuBinding;
import app.databinding.PortraitCutoutBinding2;
import app.databinding.PortraitHomepageBindingImpl;
import app.databinding.PortraitToolsBinding;
import app.databinding.ProjectAssetItemBinding;
import app.databinding.SearchBarBinding;
import app.databinding.SeeAllRalnonixBinding;
import app.databinding.StorageAccessBinding;
import app.databinding.StorageSettingsBinding;
import app.databinding.ToolItemBinding;
import app.databinding.ToolbarBinding;
import app.databinding.ColorMixEffectOptionBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Keys are layout resource ids and values are the case labels of getDataBinder. Because
   * SparseIntArray.get returns 0 for an absent key, every code must stay above 0, and each code
   * must match one switch case. The capacity of 28 is only the starting size of the array.
   */
  private static final SparseIntArray layoutIdToCode = new SparseIntArray(28);

  static {
    // The binding class built for each code is chosen only by the switch below, not by the layout
    // name, so a change to this table needs the matching case changed as well.
    layoutIdToCode.put(R.layout.actionbar_manage_space, 1);
    layoutIdToCode.put(R.layout.activity_cutout_left, 2);
    layoutIdToCode.put(R.layout.activity_layout_portrait_cutout, 3);
    layoutIdToCode.put(R.layout.color_mix_effect_option, 4);
    layoutIdToCode.put(R.layout.confirm_dialog_fragment_layout, 5);
    layoutIdToCode.put(R.layout.delete_from_collection, 6);
    layoutIdToCode.put(R.layout.design_option_bottomsheet, 7);
    layoutIdToCode.put(R.layout.folder_item_layout, 8);
    layoutIdToCode.put(R.layout.folder_option_bottomsheet, 9);
    layoutIdToCode.put(R.layout.gallery_upload_fragment, 10);
    layoutIdToCode.put(R.layout.image_select_bottomsheet, 11);
    layoutIdToCode.put(R.layout.item_collection, 12);
    layoutIdToCode.put(R.layout.item_manage_asset, 13);
    layoutIdToCode.put(R.layout.layout_export_video, 14);
    layoutIdToCode.put(R.layout.layout_gallery_fragment, 15);
    layoutIdToCode.put(R.layout.layout_home_portrait, 16);
    layoutIdToCode.put(R.layout.layout_home_portrait_tools, 17);
    layoutIdToCode.put(R.layout.layout_portrait_homepage, 18);
    layoutIdToCode.put(R.layout.manage_space_fragment, 19);
    layoutIdToCode.put(R.layout.move_to_folder_bottomsheet, 20);
    layoutIdToCode.put(R.layout.move_to_folder_dialog_fragment, 21);
    layoutIdToCode.put(R.layout.move_to_folder_item, 22);
    layoutIdToCode.put(R.layout.pro_popup_window, 23);
    layoutIdToCode.put(R.layout.search_photo_fragment_layout, 24);
    layoutIdToCode.put(R.layout.sync_design_fragment, 25);
    layoutIdToCode.put(R.layout.sync_project_fragment, 26);
    layoutIdToCode.put(R.layout.template_home_item_layout, 27);
    layoutIdToCode.put(R.layout.view_blend_filter_menu, 28);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Lists the library's own mapper so that layouts bound in that library are resolved alongside
    // the ones in this table.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view,
      int layoutId) {
    // An id that is not in the table gives 0 here, so the whole switch is skipped and the method
    // returns null rather than throwing.
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A layout that this mapper owns must arrive with its root tag already set, so a missing tag
      // is a hard error rather than a null result.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the exact tag string of its own layout. For code 8 the tag must be
      // "layout/folder_item_layout_0", and a root carrying "layout/folder_item_layout_1" or any
      // non-String tag fails the equals test and throws IllegalArgumentException.
      switch(localizedLayoutId) {
        case  1: {
          // Calling equals on the literal means a tag of any type can be compared without a cast.
          if ("layout/actionbar_manage_space_0".equals(tag)) {
            return new ToolbarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for actionbar_manage_space is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/activity_cutout_left_0".equals(tag)) {
            return new CutoutOrOriginalBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_cutout_left is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/activity_layout_portrait_cutout_0".equals(tag)) {
            return new PortraitCutoutBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_layout_portrait_cutout is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/color_mix_effect_option_0".equals(tag)) {
            return new ColorMixEffectOptionBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for color_mix_effect_option is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/confirm_dialog_fragment_layout_0".equals(tag)) {
            return new ControlPanelBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for confirm_dialog_fragment_layout is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/delete_from_collection_0".equals(tag)) {
            return new DeleteCollectionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for delete_from_collection is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/design_option_bottomsheet_0".equals(tag)) {
            return new DesignOptionBottomsheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for design_option_bottomsheet is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/folder_item_layout_0".equals(tag)) {
            return new FolderItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for folder_item_layout is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/folder_option_bottomsheet_0".equals(tag)) {
            return new ItemMenuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for folder_option_bottomsheet is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/gallery_upload_fragment_0".equals(tag)) {
            return new FragmentUploadsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for gallery_upload_fragment is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/image_select_bottomsheet_0".equals(tag)) {
            return new ImageSelectBottomsheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for image_select_bottomsheet is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/item_collection_0".equals(tag)) {
            return new CheckableImageBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_collection is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/item_manage_asset_0".equals(tag)) {
            return new ProjectAssetItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_manage_asset is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/layout_export_video_0".equals(tag)) {
            return new ExportBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_export_video is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/layout_gallery_fragment_0".equals(tag)) {
            return new PhotoAlbumBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_gallery_fragment is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/layout_home_portrait_0".equals(tag)) {
            return new PhotoEditorMenuBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_home_portrait is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/layout_home_portrait_tools_0".equals(tag)) {
            return new PortraitToolsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_home_portrait_tools is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/layout_portrait_homepage_0".equals(tag)) {
            return new PortraitHomepageBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for layout_portrait_homepage is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/manage_space_fragment_0".equals(tag)) {
            return new ManageSpaceBinding2(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for manage_space_fragment is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/move_to_folder_bottomsheet_0".equals(tag)) {
            return new MoveFolderBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for move_to_folder_bottomsheet is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/move_to_folder_dialog_fragment_0".equals(tag)) {
            return new FolderSelectionBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for move_to_folder_dialog_fragment is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/move_to_folder_item_0".equals(tag)) {
            return new ToolItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for move_to_folder_item is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/pro_popup_window_0".equals(tag)) {
            return new ContentTextBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for pro_popup_window is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/search_photo_fragment_layout_0".equals(tag)) {
            return new SearchBarBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for search_photo_fragment_layout is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/sync_design_fragment_0".equals(tag)) {
            return new StorageSettingsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for sync_design_fragment is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/sync_project_fragment_0".equals(tag)) {
            return new StorageAccessBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for sync_project_fragment is invalid. Received: " + tag);
        }
        case  27: {
          if ("layout/template_home_item_layout_0".equals(tag)) {
            return new SeeAllRalnonixBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for template_home_item_layout is invalid. Received: " + tag);
        }
        case  28: {
          if ("layout/view_blend_filter_menu_0".equals(tag)) {
            return new CollectionOptionsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for view_blend_filter_menu is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for ids absent from the table, because every case either returns a binding or
    // throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views,
      int layoutId) {
    // A null or empty array yields null before the table is read, so views[0] below is always
    // present.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIdToCode.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root is checked. For a known layout whose first root has no tag, this
      // throws RuntimeException, and otherwise the method falls through to null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    // Every path that does not throw ends here, so this overload never builds a binding.
    return null;
  }

  /**
   * Gives the layout id that a root tag such as "layout/folder_item_layout_0" names, or 0 when the
   * tag names no layout of this table.
   */
  @Override
  public int getLayoutId(String tag) {
    // The prefix and suffix cannot overlap, since "layout/" ends with '/' and "_0" starts with
    // '_'. Any tag that passes is therefore at least 9 characters long, and the substring below is
    // always in range.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    try {
      // Strips the 7-character "layout/" prefix and the 2-character "_0" suffix. For
      // "layout/folder_item_layout_0" (27 characters) this gives substring(7, 25) =
      // "folder_item_layout", which is then read as a static int field of the nested R$layout
      // class.
      int layoutId = Class.forName(R.class.getName() + "$layout")
          .getField(tag.substring(7, tag.length() - 2)).getInt(null);
      // A field that exists in R$layout but is not in this table, such as a layout without data
      // binding, still maps to 0.
      return layoutIdToCode.get(layoutId) > 0 ? layoutId : 0;
    } catch (ReflectiveOperationException e) {
      // An unknown class, an unknown field (including the empty name from "layout/_0") or an
      // inaccessible field all give 0 instead of propagating the exception.
      return 0;
    }
  }

  /**
   * The bindings know their variables by number only, so no id has a name here.
   */
  @Override
  public String convertBrIdToString(int localId) {
    return null;
  }
}
