/**
 * Plain data holder: text fields plus integer preview, price, rank, lock and ownership values.
 */
class SkinInfo {

  String title;
  String description;
  String summary;
  String thumbnailFile;
  int previewIndex;
  int price;
  int rank;
  int locked;
  int owned;
  int sortOrder;

}
