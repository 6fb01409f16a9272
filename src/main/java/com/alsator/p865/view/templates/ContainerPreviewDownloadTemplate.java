/*
 * Extends the default preview card with download state for a container source. In the
 * icon-and-title layout, it reserves space at the right for a local icon and a download icon, with
 * a loading indicator over the download icon. updateState shows the indicator animating while the
 * source loads. Otherwise it shows the local icon if the source file exists on disk, or the
 * download icon if it does not. updateState runs after load and whenever the source reports an
 * isLoading change.
 */
package com.alsator.p865.view.templates;

import android.content.Context;

import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerSource;
import com.alsator.p865.view.controls.CustomActivityIndicatorView;
import com.alsator.p865.view.controls.CustomButton;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;
import com.ibm.anzthink.R;

import content.ContentResource;

import java.beans.PropertyChangeEvent;
import java.io.File;

/**
 * 下载预览模板
 * <p/>
 * 该模板用于下载状态及未下载状态的预览缩略图。
 */
public class ContainerPreviewDownloadTemplate extends ContainerPreviewDefaultTemplate {
    // 源数据
    private ContainerSource _sourceContainer;

    // 外观
    private CustomButton _imageViewLocal;
    private CustomButton _imageViewRemote;
    /**
     * Created in loadViewSimple and centred over the download icon; updateState only toggles its
     * animation.
     */
    CustomActivityIndicatorView _viewLoadingIndicator;


    /**
     * 构造
     *
     * @param container 容器
     * @param context   上下文
     */
    public ContainerPreviewDownloadTemplate(ContainerBase container, Context context) {
        super(container, context);
    }

    // 初始化
    @Override
    protected void initialize(Object sender) {
        super.initialize(sender);

        // The sender is cast to ContainerSource; it supplies the loading flag and the downloaded
        // file path.
        _sourceContainer = (ContainerSource) sender;
    }


    // 更新状态
    @Override
    protected void updateState() {
        // Relies on the icons and indicator created in loadViewSimple. Both icons are hidden first
        // so at most one is shown, and if the source or its value is null neither appears.
        super.updateState();

        // 隐藏状态显示
        _imageViewLocal.setVisibility(GONE);
        _imageViewRemote.setVisibility(GONE);

        // 显示状态
        _viewLoadingIndicator.setIsAnimating(_sourceContainer.getIsLoading());
        if (!_sourceContainer.getIsLoading()) {
            ContentResource resourceSource = _sourceContainer.getSource();
            // The source value is treated as a local file path: an existing file shows the local
            // icon, and a missing one shows the download icon.
            if (resourceSource != null && resourceSource.getValue() != null) {
                // 已下载
                if (new File(resourceSource.getValue()).exists()) {
                    _imageViewLocal.setVisibility(VISIBLE);
                } else {
                    // 未下载
                    _imageViewRemote.setVisibility(VISIBLE);
                }
            }
        }
    }


    // *******************************************************************
    //  UI更新
    // *******************************************************************
    @Override
    public void load() {
        super.load();

        // Runs once the views exist, so the initial icons match the source.
        updateState();
    }


    /**
     * Places both icons one margin in from the right edge, on top of each other. It then narrows
     * the content view to end at their left edge so the base layout fits the labels beside them.
     * Finally it restores the full width and centres the icons and the indicator in the height the
     * base layout computed.
     */
    @Override
    protected void loadViewSimple() {
        // 本地图标
        _imageViewLocal = baseViewCreateButtonWithImage(R.drawable.icon_local);
        _viewContent.addView(_imageViewLocal);
        // Offsets the button so its right edge sits one margin from the content's right edge.
        _imageViewLocal.setFrame(_imageViewLocal.getFrame().offset(_viewContent.getBounds().width() - _imageViewLocal.getFrame().width() - Styles.marginDefault(), 0));

        // 下载图标
        _imageViewRemote = baseViewCreateButtonWithImage(R.drawable.icon_download);
        _viewContent.addView(_imageViewRemote);
        _imageViewRemote.setFrame(_imageViewRemote.getFrame().offset(_viewContent.getBounds().width() - _imageViewRemote.getFrame().width() - Styles.marginDefault(), 0));

        // 内容视图（宽度截至图标左侧）
        int width = Math.min(_imageViewLocal.getFrame().left(), _imageViewRemote.getFrame().left());
        CustomView.Rect frameTarget = _viewContent.getFrame();
        frameTarget.size.width = width - frameTarget.left();
        _viewContent.setFrame(frameTarget);

        // 基类视图
        super.loadViewSimple();

        // 状态
        frameTarget = _viewContent.getFrame();
        // Restored to the template's own width so the icons, which lie beyond the narrowed width,
        // fall inside the content view again.
        frameTarget.size.width = getBounds().width();
        _viewContent.setFrame(frameTarget);
        // 本地图标
        _imageViewLocal.setCenter(new CustomView.Point(_imageViewLocal.getCenter().x, _viewContent.getBounds().height() / 2));
        // 远程图标
        _imageViewRemote.setCenter(new CustomView.Point(_imageViewRemote.getCenter().x, _viewContent.getBounds().height() / 2));
        // 加载指示器
        _viewLoadingIndicator = new CustomActivityIndicatorView(getContext());
        _viewContent.addView(_viewLoadingIndicator);
        _viewLoadingIndicator.setStyle(CustomActivityIndicatorView.StyleSmallDark);
        _viewLoadingIndicator.setCenter(_imageViewRemote.getCenter());

        // 自身视图
        frameTarget = getFrame();
        frameTarget.size.height = (_viewContent.getFrame().bottom());
        setFrame(frameTarget);
    }

    @Override
    protected boolean previewBaseTemplateHasColoredBar() {
        // The download card never shows the coloured bar, whatever the container colour.
        return false;
    }


    //*****************************************************************
    //领域事件响应
    //*****************************************************************

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Only the source's isLoading change is handled here; container events are passed to the
        // base class above.
        if (evt.getSource() == _sourceContainer) {
            // 资源容器
            if (evt.getPropertyName().equals("isLoading")) {
                // 是否加载
                updateState();
            }
        }
    }
}
