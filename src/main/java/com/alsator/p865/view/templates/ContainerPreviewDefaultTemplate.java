/*
 * Builds the default preview card for a container in one of three layouts: a scaled preview
 * picture, a notes/subtitle text block, or an icon beside a title and subtitle. initialize looks
 * up the icon and preview-picture resources by their file paths. loadView uses those resources to
 * pick the layout, then sizes the content view and the template itself to fit their children.
 * updateImage later decodes a bitmap into the image view when the card is shown or when the icon
 * or preview hash changes.
 */
package com.alsator.p865.view.templates;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import content.ContentResource;

import java.beans.PropertyChangeEvent;

/**
 * 基础容器预览模板
 * <p>
 * 缺省的容器预览模板。
 * 分成以下三种样式：<br/>
 * 1、只有title（和subtitle）和icon的预览缩略图。
 * 2、subtitle/notes的预览缩略图。
 * 3、预览图片预览缩略图。
 * <p>
 * 使用时，系统会根据容器信息自动选择：
 * 有预览图片时显示预览图片；
 * 没有icon且有subtitle，或者有notes时，显示subtitle/notes；
 * 否则显示title（和subtitle）和icon。
 */
public class ContainerPreviewDefaultTemplate extends ContainerPreviewBaseTemplate {

    // 外观
    private ImageView _imageView;
    /**
     * Set only by the subtitle/notes layout, and read by updateLayoutToWidth; loadViewSimple uses
     * local labels instead.
     */
    private TextView _labelTitle;
    private TextView _labelSubtitle;

    // 源数据
    private ContentResource _resourceIcon;
    /**
     * Non-null only when the container holds a value for that path. A non-null preview resource
     * selects the picture layout and takes priority over the icon in updateImage.
     */
    private ContentResource _resourcePreviewImage;
    //  提示标签
    protected TextView _labelNotes;


    /**
     * 构造
     *
     * @param container 容器实体
     * @param context   应用程序上下文
     */
    public ContainerPreviewDefaultTemplate(ContainerBase container, Context context) {
        super(container, context);
    }


    // 初始化
    @Override
    protected void initialize(Object sender) {
        super.initialize(sender);

        _resourceIcon = (ContentResource) _container.getPropertyWithValue(_container.getFilePathIcon()); // 图标
        _resourcePreviewImage = (ContentResource) _container.getPropertyWithValue(_container.getFilePathPreviewImage()); // 预览图片
    }


    /**
     * Lays out the text labels within the given width, with their top edge half a margin down:
     * notes at the left, then title and subtitle filling the rest up to one margin from the right.
     * Each label's height is measured for its final width. _labelTitle must already exist, so this
     * is only called from the subtitle/notes layout.
     */
    private void updateLayoutToWidth(int width) {
        CustomView.Rect frameTarget;
        int x = Styles.marginDefault();

        if (_labelNotes != null) {
            // notes标签
            frameTarget = new CustomView.Rect(x, (Styles.marginDefault() / 2), customViewMeasureViewWithMaxWidth(_labelNotes, width).width, 0);
            // The notes width is its natural width capped at the given width; the height is then
            // measured at that width so wrapped text gets enough lines.
            frameTarget.size.height = customViewMeasureViewWithMaxWidth(_labelNotes, frameTarget.width()).height;
            _labelNotes.setLayoutParams(frameTarget.toLayoutParams());
            // Moves the start of the title and subtitle past the notes frame; e.g. with margin 8
            // and notes 100 wide, right is 108 and x becomes 8 + 108 = 116.
            x += frameTarget.right();
        }

        // title标签
        frameTarget = new CustomView.Rect(x, (Styles.marginDefault() / 2), (width - x - Styles.marginDefault()), 0);
        frameTarget.size.height = customViewMeasureViewWithMaxWidth(_labelTitle, frameTarget.width()).height;
        _labelTitle.setLayoutParams(frameTarget.toLayoutParams());

        if (_labelSubtitle != null) {
            // subtitle标签（位于title标签下方）
            frameTarget = new CustomView.Rect(x, frameTarget.bottom(), (width - x - Styles.marginDefault()), 0);
            frameTarget.size.height = customViewMeasureViewWithMaxWidth(_labelSubtitle, frameTarget.width()).height;
            _labelSubtitle.setLayoutParams(frameTarget.toLayoutParams());
        }
    }

    private void updateLayoutToHeight(int height) {
    }

    /**
     * Decodes the preview picture, or else the icon, at the image view's laid-out size. Nothing is
     * decoded while the card is hidden or has no image view. A null bitmap leaves the current one
     * in place, so hiding never clears an image already shown.
     */
    private void updateImage() {
        Bitmap imageTarget = null;
        if (getIsVisible() && _imageView != null) {
            // 预览图片
            String filePath = null;
            if (_resourcePreviewImage != null) {
                filePath = _container.getFilePathPreviewImage();
            } else
            // 图标
            if (_resourceIcon != null) {
                filePath = _container.getFilePathIcon();
            }
            // The path stays null when neither resource was found at initialize.
            imageTarget = Styles.getBitmapFromFile(filePath, CustomView.Rect.fromLayoutParams(_imageView.getLayoutParams()).size);
        }

        if (imageTarget != null) {
            _imageView.setImageBitmap(imageTarget);
        }
    }


    // *******************************************************************
    //  UI事件回调
    // *******************************************************************


    @Override
    public void show() {
        super.show();

        // loadView never decodes a bitmap, so the image arrives here or on a property change.
        updateImage();
    }

    @Override
    public void hide() {
        super.hide();

        updateImage();
    }


    // *******************************************************************
    //  UI更新
    // *******************************************************************

    // 加载视图
    @Override
    protected void loadView() {
        super.loadView();

        // The picture layout wins whenever a preview resource exists. The next condition groups as
        // (no icon path and a subtitle) or notes, so any non-null notes selects the text layout
        // even when an icon is set. The icon test looks at the path, while the preview test looks
        // at the loaded resource.
        if (_resourcePreviewImage != null) {
            // 如果绑定了预览图片：创建图片
            loadViewWithPreviewImage();
        }else if(_container.getFilePathIcon() == null && previewDefaultTemplateGetSubtitle() != null || previewDefaultTemplateGetNotes() != null){
            //如果没有icon并且有subtitle，或者有notes，则显示为subtitle/notes模式。
            loadViewWithSubtitleOrNotes();
        }else{
            loadViewSimple();
        }
    }

    // 加载视图（图片模式）
    private void loadViewWithPreviewImage() {
        // The picture fills the whole card, so both backgrounds are cleared.
        setBackgroundColor(Color.TRANSPARENT);
        _viewContent.setBackgroundColor(Color.TRANSPARENT);

        CustomView.Rect frameTarget;

        // 内容视图（按预览图片宽高比计算高度）
        frameTarget = _viewContent.getFrame();
        // Keeps the picture's aspect ratio at the current content width; e.g. a 400x300 picture in
        // a 200-wide view gives 300 * (200 / 400) = 150. A zero pixel width yields height 0,
        // avoiding a division by zero.
        frameTarget.size.height = (int)(((_resourcePreviewImage.getPixelWidth() == 0) ? (float)0 : ((float)_resourcePreviewImage.getPixelHeight() * ((float)frameTarget.size.width / (float)_resourcePreviewImage.getPixelWidth()))));
        _viewContent.setFrame(frameTarget);

        // 预览图片
        _imageView = new ImageView(getContext());
        _viewContent.addView(_imageView);
        // The image view covers the content bounds, and updateImage later decodes at that size.
        _imageView.setLayoutParams(_viewContent.getBounds().toLayoutParams());

        // 自身视图
        frameTarget = getFrame();
        // The template's height ends at the content view's bottom edge.
        frameTarget.size.height = (_viewContent.getFrame().origin.y + _viewContent.getFrame().size.height);
        setFrame(frameTarget);
    }

    // 加载视图（subtitle/notes模式）
    private void loadViewWithSubtitleOrNotes() {
        String labelSubtitleText = previewDefaultTemplateGetSubtitle();
        String labelNotesText = previewDefaultTemplateGetNotes();

        // Empty notes get no label, whereas the subtitle below only has to be non-null. The notes
        // text is parsed as HTML, while the title and subtitle are plain text.
        if (labelNotesText != null && labelNotesText.length() > 0) {
            // notes标签
            _labelNotes = new TextView(getContext());
            _viewContent.addView(_labelNotes);
            _labelNotes.setTextColor(Styles.colorTextAlternative1());
            _labelNotes.setTypeface(Styles.fontDefault());
            _labelNotes.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            _labelNotes.setText(Html.fromHtml(labelNotesText));
        }
        // title标签
        _labelTitle = new TextView(getContext());
        _viewContent.addView(_labelTitle);
        _labelTitle.setTextColor(Styles.colorTextDefault());
        _labelTitle.setTypeface(Styles.fontDefault());
        _labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        _labelTitle.setText(previewDefaultTemplateGetTitle());

        if (labelSubtitleText != null) {
            // subtitle标签
            _labelSubtitle = new TextView(getContext());
            _viewContent.addView(_labelSubtitle);
            _labelSubtitle.setTextColor(Styles.colorTextAlternative1());
            _labelSubtitle.setTypeface(Styles.fontDefault());
            _labelSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            _labelSubtitle.setText(labelSubtitleText);
        }

        // 更新布局（先更新宽度，好对高度进行计算）
        updateLayoutToWidth(_viewContent.getBounds().width() - Styles.marginDefault() * 2); // 从左右均减去间距

        // 更新高度
        {
            CustomView.Rect rectEnclosure = new CustomView.Rect();

            // The height comes from the union of every child's layout frame, so it covers
            // whichever labels were created.
            for (int nIndex = 0; nIndex < _viewContent.getChildCount(); ++nIndex) {
                View viewChild = _viewContent.getChildAt(nIndex);
                CustomView.Rect frameChild = CustomView.Rect.fromLayoutParams(viewChild.getLayoutParams());
                rectEnclosure = rectEnclosure.union(frameChild);
            }

            int height = rectEnclosure.bottom();
            // 整体高度
            updateLayoutToHeight(height);

            // Half a margin below the lowest label mirrors the half-margin top offset used by
            // updateLayoutToWidth.
            height += Styles.marginDefault() / 2;
            // 内容视图
            CustomView.Rect frameTarget = _viewContent.getFrame();
            frameTarget.size.height = height;
            _viewContent.setFrame(frameTarget);
            // 自身视图
            frameTarget = getFrame();
            frameTarget.size.height = _viewContent.getFrame().bottom();
            setFrame(frameTarget);
        }
    }


    /**
     * Shows the icon as a 32dp square two margins from the left, but only when it has a positive
     * pixel height; the title and subtitle go to its right. The content view is then sized to the
     * tallest element plus a margin above and below, and the icon and the label block are centred
     * vertically. The download template narrows the content view before calling this.
     */
    protected void loadViewSimple() {
        CustomView.Rect frameTarget;
        int x = Styles.marginDefault() * 2; // 左间距*2

        // 图标
        if (_resourceIcon != null && _resourceIcon.getPixelHeight() > 0) {
            _imageView = new ImageView(getContext());
            _viewContent.addView(_imageView);
            _imageView.setLayoutParams(new CustomView.Rect(x, 0, Styles.ConvertDPToPX(32), Styles.ConvertDPToPX(32)).toLayoutParams());
            _imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            // Labels start two margins past the icon's right edge.
            x = CustomView.Rect.fromLayoutParams(_imageView.getLayoutParams()).right();
            x += Styles.marginDefault() * 2; // 左间距*2
        }

        // title标签
        TextView labelTitle = new TextView(getContext());
        _viewContent.addView(labelTitle);
        labelTitle.setTextColor(Styles.colorTextDefault());
        labelTitle.setText(_container.getTitle());
        // The title uses the medium font here, unlike the subtitle/notes layout.
        labelTitle.setTypeface(Styles.fontMedium());
        labelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
        CustomView.Rect frameLabelTitle = new CustomView.Rect(x, 0, _viewContent.getBounds().width() - x - Styles.marginDefault() * 2, 0); // 右间距*2
        frameLabelTitle.size.height = customViewMeasureViewWithMaxWidth(labelTitle, frameLabelTitle.width()).height;
        labelTitle.setLayoutParams(frameLabelTitle.toLayoutParams());

        // subtitle标签
        TextView labelSubtitle = null;
        // Unlike the subtitle/notes layout, an empty subtitle gets no label here.
        if (_container.getPreviewSubtitle() != null && _container.getPreviewSubtitle().length() > 0) {
            labelSubtitle = new TextView(getContext());
            _viewContent.addView(labelSubtitle);
            labelSubtitle.setTextColor(Styles.color2());
            labelSubtitle.setText(_container.getPreviewSubtitle());
            labelSubtitle.setTypeface(Styles.fontDefault());
            labelSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, Styles.fontSizeDefault());
            CustomView.Rect frameLabelSubtitle = new CustomView.Rect(x, 0, _viewContent.getBounds().width() - x - Styles.marginDefault() * 2, 0);
            frameLabelSubtitle.size.height = customViewMeasureViewWithMaxWidth(labelSubtitle, frameLabelTitle.width()).height;
            // Placed under the title for now; it is stacked again after the title is re-centred
            // below.
            frameLabelSubtitle.origin.y = frameLabelTitle.bottom();
            labelSubtitle.setLayoutParams(frameLabelSubtitle.toLayoutParams());
        }

        // 内容视图
        frameTarget = _viewContent.getFrame();
        frameTarget.size.height = frameLabelTitle.bottom();
        if(_imageView != null){
            frameTarget.size.height = Math.max(frameTarget.size.height, CustomView.Rect.fromLayoutParams(_imageView.getLayoutParams()).bottom());
        }
        if(labelSubtitle != null){
            frameTarget.size.height = Math.max(frameTarget.size.height, CustomView.Rect.fromLayoutParams(labelSubtitle.getLayoutParams()).bottom());
        }
        // Adds one margin above and one below the tallest of title, icon and subtitle.
        frameTarget.size.height += Styles.marginDefault() * 2; // 上下间距
        _viewContent.setFrame(frameTarget);
        // 图标（垂直居中）
        if (_imageView != null) {
            frameTarget = CustomView.Rect.fromLayoutParams(_imageView.getLayoutParams());
            // Centres the icon vertically within the final content height.
            frameTarget.origin.y = (_viewContent.getBounds().height() - frameTarget.height()) / 2;
            _imageView.setLayoutParams(frameTarget.toLayoutParams());
        }

        // 标签总高度（标签整体垂直居中）
        int height = CustomView.Rect.fromLayoutParams((labelSubtitle != null) ? labelSubtitle.getLayoutParams() : labelTitle.getLayoutParams()).bottom();
        // Shifts the labels as one block; e.g. with margin 8, a 20-high title and a 16-high
        // subtitle end at 36, so the content is 36 + 16 = 52 high and the title moves down (52 -
        // 36) / 2 = 8.
        frameLabelTitle.origin.y += (_viewContent.getBounds().height() - height) / 2;
        labelTitle.setLayoutParams(frameLabelTitle.toLayoutParams());
        if (labelSubtitle != null) {
            CustomView.Rect frameLabelSubtitle = CustomView.Rect.fromLayoutParams(labelSubtitle.getLayoutParams());
            // The subtitle follows the moved title so the two stay stacked.
            frameLabelSubtitle.origin.y = frameLabelTitle.bottom();
            labelSubtitle.setLayoutParams(frameLabelSubtitle.toLayoutParams());
        }

        // 自身视图
        frameTarget = getFrame();
        frameTarget.size.height = _viewContent.getFrame().bottom();
        setFrame(frameTarget);
    }

    // 预览标题
    protected String previewDefaultTemplateGetTitle() {
        return _container.getTitle();
    }

    // 预览副标题
    protected String previewDefaultTemplateGetSubtitle() {
        return _container.getPreviewSubtitle();
    }

    // 预览提示
    protected String previewDefaultTemplateGetNotes() {
        return _container.getPreviewNotes();
    }


    // 预览条是否有颜色
    @Override
    protected boolean previewBaseTemplateHasColoredBar() {
        // Any colour other than fully transparent shows the coloured bar.
        return (_container.getColorPreview() != Color.TRANSPARENT);
    }


    //*****************************************************************
    //领域事件响应
    //*****************************************************************

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Only container events are handled here. A new icon or preview hash redraws the bitmap,
        // while the resources cached at initialize still decide which path updateImage uses.
        if (evt.getSource() == _container) {
            // 容器
            if (evt.getPropertyName().equals("IconFileHash")) {
                // 图标
                updateImage();
            } else if (evt.getPropertyName().equals("PreviewFileHash")) {
                // 预览图片
                updateImage();
            }
        }
    }
}
