/*
 * Supplies the tool's user-interface text from one resource bundle, with one static accessor per
 * text key. The bundle loads once, when the class is initialized, and every accessor reads from
 * that shared instance. Accessors that take a file or filter name pass the stored pattern through
 * MessageFormat, so a placeholder such as {0} is replaced by the argument. All declared members
 * are static, so callers never need an instance.
 */
package br.usp.ime.klava.segmentit.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

public class Messages {
	
	/**
	 * Base name handed to ResourceBundle.getBundle, which searches the classpath for
	 * locale-specific variants (name_language_country, then name_language) before falling back to
	 * the base file of this name.
	 */
	private static final String MESSAGES_PROPERTIES = "MessagesResources";
	/**
	 * Loaded in the static initializer using the default locale at that moment, so a later change
	 * to the default locale does not change the text returned. If no bundle is found, the
	 * MissingResourceException surfaces as an ExceptionInInitializerError on first use of any
	 * accessor, and later uses fail with NoClassDefFoundError.
	 */
	private static ResourceBundle messages = ResourceBundle.getBundle(MESSAGES_PROPERTIES);
	
	/**
	 * Every no-argument accessor follows this form: it looks the key up on each call and returns
	 * the stored text unchanged. Nothing is cached in this class beyond the bundle itself.
	 */
	public static String getToolTitle()
	{
		// getString throws MissingResourceException when the key is absent from the bundle and all
		// its parents, rather than returning null. A key renamed in the properties file therefore
		// breaks only the accessor that reads it, and only when that accessor is called.
		return messages.getString("segmentit.title");
	}
	
	public static String getOpacity()
	{
		return messages.getString("opacity");
	}
	
	public static String getVersion()
	{
		return messages.getString("version");
	}
	
	public static String getError()
	{
		return messages.getString("error");
	}
	
	public static String getOutOfMemoryError()
	{
		return messages.getString("error.out.of.memory");
	}
	
	/**
	 * Formats the stored pattern with the filter name as argument {0}. For example, the pattern
	 * "Could not load {0}" with "erosion" yields "Could not load erosion". MessageFormat treats
	 * single quotes as quoting characters, so a literal apostrophe in this key's text must be
	 * written as two quotes. Keys read through the plain accessors are returned as stored, without
	 * this processing.
	 */
	public static String getErrorLoadingFilter(String filterName)
	{
		return MessageFormat.format(messages.getString("error.loading.filter"), filterName);
	}
	
	/**
	 * Same formatting as the filter error, with the file name substituted for {0}. The argument is
	 * inserted as given, so it may be a bare name or a full path.
	 */
	public static String getErrorNotSupportedImageFile(String filename)
	{
		return MessageFormat.format(messages.getString("error.not.supported.image.file"), filename);
	}
	
	/**
	 * The file name fills {0} of the pattern. Any other placeholder in the stored text, such as
	 * {1}, has no argument and is left as written in the result.
	 */
	public static String getErrorReadingFile(String filename)
	{
		return MessageFormat.format(messages.getString("error.reading.file"), filename);
	}
	
	/**
	 * Formatted the same way as the reading error, so the two keys can share one pattern shape
	 * that differs only in wording.
	 */
	public static String getErrorWritingFile(String filename)
	{
		return MessageFormat.format(messages.getString("error.writing.file"), filename);
	}
	
	public static String getBrushEraser()
	{
		return messages.getString("tool.brush.eraser");
	}
	
	/**
	 * Tool accessors come in pairs: a label key and a sibling key with the ".help" suffix holding
	 * longer text for the same tool. Adding a tool means adding both keys to every locale file.
	 */
	public static String getBrushEraserMiniHelp()
	{
		return messages.getString("tool.brush.eraser.help");
	}
	
	public static String getBrushColor()
	{
		return messages.getString("tool.brush.color");
	}
	
	public static String getColorSelector()
	{
		return messages.getString("tool.color.selector");
	}
	
	public static String getColorSelectorMiniHelp()
	{
		return messages.getString("tool.color.selector.help");
	}
	
	public static String getBordersBrush()
	{
		return messages.getString("tool.borders.brush");
	}
	
	public static String getBordersBrushMiniHelp()
	{
		return messages.getString("tool.borders.brush.help");
	}
	
	/**
	 * Reads a label only; the diameter value itself is not held here.
	 */
	public static String getBrushDiameter()
	{
		return messages.getString("tool.brush.diameter");
	}
	
	public static String getSegment()
	{
		return messages.getString("tool.segment");
	}
	
	public static String getHierarchy()
	{
		return messages.getString("tool.hierarchy");
	}
	
	public static String getHierarchyMiniHelp()
	{
		return messages.getString("tool.hierarchy.help");
	}
	
	public static String getWeldingBrush()
	{
		return messages.getString("tool.welding.brush");
	}
	
	public static String getWeldingBrushMiniHelp()
	{
		return messages.getString("tool.welding.brush.help");
	}
	
	public static String getZoom()
	{
		return messages.getString("tool.zoom");
	}
	
	public static String getZoomMiniHelp()
	{
		return messages.getString("tool.zoom.help");
	}
	
	/**
	 * Button captions come from the bundle too, so they follow the bundle's locale rather than the
	 * platform's own dialog text.
	 */
	public static String getOK()
	{
		return messages.getString("button.ok");
	}
	
	public static String getCancel()
	{
		return messages.getString("button.cancel");
	}
	
	public static String getFile()
	{
		return messages.getString("menu.file");
	}
	
	public static String getOpenImage()
	{
		return messages.getString("menu.file.open.image");
	}
	
	/**
	 * Menu accessors read keys grouped under the "menu." prefix, with the submenu name as the next
	 * segment, so a key's position in the menus is readable from its name.
	 */
	public static String getSaveSegmentedImage() {
		return messages.getString("menu.file.save.segmented.image");
	}
	
	public static String getOpenMarkersImage() {
		return messages.getString("menu.file.open.markers");
	}
	
	public static String getSaveMarkersImage()
	{
		return messages.getString("menu.file.save.markers");
	}
	
	public static String getQuit() {
		return messages.getString("menu.file.quit");
	}
	
	public static String getEdit() {
		return messages.getString("menu.edit");
	}
	
	public static String getUndo() {
		return messages.getString("menu.edit.undo");
	}
	
	public static String getRedo() {
		return messages.getString("menu.edit.redo");
	}
	
	public static String getColor() {
		return messages.getString("menu.color");
	}
	
	public static String getWatershedLinesColor()
	{
		return messages.getString("menu.color.watershed");
	}
	
	public static String getBackgroundColor()
	{
		return messages.getString("menu.color.background");
	}
	
	public static String getBasinsColor() {
		return messages.getString("menu.color.basins");
	}
	
	public static String getFilters()
	{
		return messages.getString("menu.filters");
	}
	
	public static String getMorphologicalGradient()
	{
		return messages.getString("menu.filters.morphological.gradient");
	}
	
	public static String getDilation()
	{
		return messages.getString("menu.filters.dilation");
	}
	
	public static String getErosion()
	{
		return messages.getString("menu.filters.erosion");
	}
	
	public static String getOpening() {
		return messages.getString("menu.filters.opening");
	}
	
	public static String getClosing() {
		return messages.getString("menu.filters.closing");
	}
	
	public static String getNone() {
		return messages.getString("menu.filters.none");
	}
	
	public static String getWeightedGradient()
	{
		return messages.getString("menu.filters.weighted.gradient");
	}
	
	public static String getColorToGray()
	{
		return messages.getString("menu.filters.color2gray");
	}
	
	public static String getOptions()
	{
		return messages.getString("menu.options");
	}
	
	public static String get4Connectivity()
	{
		return messages.getString("menu.options.4.connectivity");
	}
	
	public static String get8Connectivity() {
		return messages.getString("menu.options.8.connectivity");
	}
	
	public static String getPixelLevelOfPrecision() {
		return messages.getString("menu.options.precision.pixels");
	}
	
	public static String getRegionLevelOfPrecision() {
		return messages.getString("menu.options.precision.regions");
	}
	
	public static String getSegmentAutomatically() {
		return messages.getString("menu.options.segment.automatically");
	}
	
	public static String getSegmentAutomaticallyDescription() {
		return messages.getString("menu.options.segment.automatically.description");
	}
	
	public static String getApplyGradient() {
		return messages.getString("menu.options.apply.gradient");
	}
	
	public static String getApplyGradientDescription() {
		return messages.getString("menu.options.apply.gradient.description");
	}
	
	public static String getHideFilteredImage() {
		return messages.getString("menu.options.hide.filtered.image");
	}
	
	public static String getHideFilteredImageDescription() {
		return messages.getString("menu.options.hide.filtered.image.description");
	}
	
	public static String getArrangeWorkspace() {
		return messages.getString("menu.options.arrange.workspace");
	}
	
	public static String getArrangeWorkspaceDescription() {
		return messages.getString("menu.options.arrange.workspace.description");
	}
	
	public static String getHelp()
	{
		return messages.getString("menu.help");
	}
	
	public static String getAbout() {
		return messages.getString("menu.help.about");
	}
	
	/**
	 * Substitutes the file name into the question pattern, for example "Overwrite {0}?" with
	 * "out.png" gives "Overwrite out.png?".
	 */
	public static String getConfirmFileOverloading(String filename) {
		return MessageFormat.format(messages.getString("dialog.confirms.file.overloading.question"), filename);
	}
	
	public static String getEraseMarkers() {
		return messages.getString("dialog.erase.markers.title");
	}
	
	public static String getEraseMarkersQuestion() {
		return messages.getString("dialog.erase.markers.question");
	}
	
	public static String getChangeBrushColor()
	{
		return messages.getString("dialog.change.brush.color.title");
	}
	
	public static String getChangeWatershedColor() {
		return messages.getString("dialog.change.watershed.color.title");
	}
	
	public static String getChangeBackgroundColor() {
		return messages.getString("dialog.change.background.color.title");
	}
	
	public static String getSelectColorSpace() {
		return messages.getString("dialog.select.color.space.title");
	}

	/**
	 * The two color-space labels are read separately, so the bundle must define both keys even if
	 * only one is shown.
	 */
	public static String getDefaultColorSpace() {
		return messages.getString("dialog.color.space.default.label");
	}
	
	public static String getHuesColorSpace() {
		return messages.getString("dialog.color.space.hues.label");
	}
	
	/**
	 * Hue, saturation and brightness labels share the "dialog.weighted.gradient." prefix with the
	 * two weight-choice labels below.
	 */
	public static String getHue() {
		return messages.getString("dialog.weighted.gradient.hue.label");
	}
	
	public static String getSaturation() {
		return messages.getString("dialog.weighted.gradient.saturation.label");
	}
	
	public static String getBrightness() {
		return messages.getString("dialog.weighted.gradient.brightness.label");
	}
	
	public static String getUseAutomaticWeights() {
		return messages.getString("dialog.weighted.gradient.use.automatic.weights.label");
	}
	
	public static String getChooseWeights() {
		return messages.getString("dialog.weighted.gradient.choose.weights.label");
	}
	
	public static String getSupportedFormats()
	{
		return messages.getString("dialog.supported.formats.title");
	}
	
	public static String getReadFormats()
	{
		return messages.getString("dialog.supported.formats.reading.label");
	}
	
	public static String getWriteFormats()
	{
		return messages.getString("dialog.supported.formats.writing.label");
	}
	
	public static String getMarkersFormat()
	{
		return messages.getString("dialog.supported.formats.markers.label");
	}
	
	public static String getSiteTooltip() {
		return messages.getString("dialog.about.tooltip");
	}
	
	public static String getHierarchicalSegmentation() {
		return messages.getString("dialog.hierarchical.segmentation.title");
	}
	
	public static String getHierarchyNavigation() {
		return messages.getString("dialog.hierarchical.segmentation.navigation.label");
	}
	
	public static String getHierarchyNavigationHelp() {
		return messages.getString("dialog.hierarchical.segmentation.navigation.description");
	}
	
	public static String getHierarchyThreshold() {
		return messages.getString("dialog.hierarchical.segmentation.threshold.label");
	}
	
	/**
	 * The key read here ends in "split" while the accessor is named getRefine, so a search by
	 * method name will not find the key in the properties file.
	 */
	public static String getRefine() {
		return messages.getString("dialog.hierarchical.segmentation.split.label");
	}
	
	public static String getMerge() {
		return messages.getString("dialog.hierarchical.segmentation.merge.label");
	}
	
	public static String getHierarchyCriterion() {
		return messages.getString("dialog.hierarchical.segmentation.criterion.label");
	}
	
	/**
	 * The criterion labels, from merging level through mean, all sit under
	 * "dialog.hierarchical.segmentation.criterion.".
	 */
	public static String getMergingLevel() {
		return messages.getString("dialog.hierarchical.segmentation.criterion.merging.level.label");
	}
	
	public static String getDepth() {
		return messages.getString("dialog.hierarchical.segmentation.criterion.depth.label");
	}
	
	public static String getVolume() {
		return messages.getString("dialog.hierarchical.segmentation.criterion.volume.label");
	}
	
	public static String getArea() {
		return messages.getString("dialog.hierarchical.segmentation.criterion.area.label");
	}
	
	public static String getMean() {
		return messages.getString("dialog.hierarchical.segmentation.criterion.mean.label");
	}
	
	public static String getRandomizeColors() {
		return messages.getString("dialog.hierarchical.segmentation.randomize.colors.label");
	}
	
	/**
	 * Reads an error key under "error." that is separate from the file and filter errors above and
	 * takes no argument.
	 */
	public static String getErrorCriteriumColorImage() {
		return messages.getString("error.criterium.color.image");
	}
	
	public static String getOpenPartitionImage() {
		return messages.getString("menu.file.open.partition");
	}
	
	public static String getSavePartitionImage() {
		return messages.getString("menu.file.save.partition");
	}
	
	public static String getDisplay() {
		return messages.getString("dialog.hierarchical.segmentation.display.label");
	}
	
	public static String getDisplayOnlySelectedRegion() {
		return messages.getString("dialog.hierarchical.segmentation.show.only.selected.regions.label");
	}
	
	/**
	 * Layer labels use the "layers." prefix. The alpha tooltip key sits under the filtered-image
	 * entry.
	 */
	public static String getLayers() {
		return messages.getString("layers.title");
	}
	
	public static String getInputImage() {
		return messages.getString("layers.input.label");
	}
	
	public static String getFilteredImage() {
		return messages.getString("layers.filtered.label");
	}
	
	public static String getBasinsImage() {
		return messages.getString("layers.basins.label");
	}
	
	public static String getMarkersImage() {
		return messages.getString("layers.markers.label");
	}
	
	public static String getWatershedImage() {
		return messages.getString("layers.watershed.label");
	}
	
	public static String getAlpha() {
		return messages.getString("layers.filtered.alpha.tooltip");
	}
	
	public static String getMiniHelpTooltip() {
		return messages.getString("statubar.description");
	}
	
	public static String getSelectedTool() {
		return messages.getString("statubar.selected.tool.tooltip");
	}
	
	/**
	 * The remaining accessors read keys under the "visionds." prefix, several of which come in
	 * action, ".title" and ".menu" variants.
	 */
	public static String getvisiondsOpen() {
		return messages.getString("visionds.open");
	}
	
	public static String getVisiondsOpenMarker() {
		return messages.getString("visionds.openmarker");
	}
	
	public static String getVisiondsSavemarker() {
		return messages.getString("visionds.savemarker");
	}
	
	public static String getUriChooserTitle() {
		return messages.getString("visionds.urichooser.title");
	}
	
	public static String getUriChooserQuestion() {
		return messages.getString("visionds.urichooser.question");
	}
	
	public static String getVisiondsNotFoundTitle() {
		return messages.getString("visionds.notfound.title");
	}
	
	public static String getVisiondsNotFound() {
		return messages.getString("visionds.notfound");
	}
	
	/**
	 * The accessor name and the key differ in spelling, so match on the key string when editing
	 * the bundle.
	 */
	public static String getVisiondsOpenMarkerTilte() {
		return messages.getString("visionds.openmarker.title");
	}
	
	public static String getNewAttachment() {
		return messages.getString("visionds.newattachment");
	}
	
	public static String getVisiondSaveMarker() {
		return messages.getString("visionds.saveattachment");
	}
	
	/**
	 * Declared return type is Object although the value comes from getString, so a caller needing
	 * a String must cast it or call toString.
	 */
	public static Object getVisiondsSavemarkerChooseName() {
		return messages.getString("visionds.saveattachment.choosename");
	}
	
	public static String getVisiondsOpenMarkerMenu() {
		return messages.getString("visionds.openmarker.menu");
	}
	
	public static String getvisiondsOpenMenu() {
		return messages.getString("visionds.open.menu");
	}
	
	public static String getVisiondsSavemarkerMenu() {
		return messages.getString("visionds.savemarker.menu");
	}
	
}
